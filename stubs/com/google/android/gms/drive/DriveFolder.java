// Stand-in for Google Play services' DriveFolder: a folder of the local Drive, whose direct
// children can be queried and which can hold new folders and files.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

import java.util.Properties;

public class DriveFolder extends DriveResource {

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    /** The direct children of this folder, trashed ones included, filtered and sorted by the query. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return inFolder(client, base ->
                DriveResult.ok(new MetadataBuffer(query.select(LocalDrive.children(base, getDriveId().getResourceId())))));
    }

    /**
     * A MIME type in the change set is silently replaced with the folder type here, while Play
     * services throws IllegalArgumentException for any other type.
     */
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        return inFolder(client, base -> {
            Properties props = newProperties(changeSet, true);
            props.setProperty(Metadata.MIME_TYPE, LocalDrive.FOLDER_MIME);
            return DriveResult.ok(new DriveFolder(new DriveId(LocalDrive.create(base, props, null))));
        });
    }

    /** The new file's original file name is its title now; null contents make an empty file. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        return inFolder(client, base -> {
            Properties props = newProperties(changeSet, false);
            if (props.getProperty(Metadata.MIME_TYPE) == null) {
                props.setProperty(Metadata.MIME_TYPE, "application/octet-stream");
            }
            props.setProperty(Metadata.ORIGINAL_FILENAME, props.getProperty(Metadata.TITLE));
            byte[] data = contents == null ? new byte[0] : contents.toByteArray();
            return DriveResult.ok(new DriveFile(new DriveId(LocalDrive.create(base, props, data))));
        });
    }

    /** Runs the operation when this folder exists, else fails. */
    private <R extends Result> PendingResult<R> inFolder(GoogleApiClient client, LocalDrive.Operation operation) {
        return LocalDrive.call(client, base -> LocalDrive.isFolder(LocalDrive.read(base, getDriveId().getResourceId()))
                ? operation.run(base)
                : DriveResult.failed("no such folder: " + getDriveId()));
    }

    private Properties newProperties(MetadataChangeSet changeSet, boolean folder) {
        Properties props = new Properties();
        props.setProperty(Metadata.FOLDER, String.valueOf(folder));
        props.setProperty(Metadata.PARENT, getDriveId().getResourceId());
        changeSet.applyTo(props);
        if (props.getProperty(Metadata.TITLE) == null) {
            props.setProperty(Metadata.TITLE, "Untitled");
        }
        return props;
    }
}
