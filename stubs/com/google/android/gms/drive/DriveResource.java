// Stand-in for Google Play services' DriveResource: a file or folder of the local Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.Properties;

/**
 * Only getDriveId and updateMetadata are given here, while the Play services DriveResource can
 * also read metadata, list and set parents, and trash and delete.
 */
public abstract class DriveResource {

    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    private final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Changes only the fields the change set sets; a folder keeps the folder MIME type. */
    public PendingResult<MetadataResult> updateMetadata(GoogleApiClient client, MetadataChangeSet changeSet) {
        return LocalDrive.call(client, base -> {
            Properties props = LocalDrive.read(base, driveId.getResourceId());
            if (props == null) {
                return DriveResult.failed("no such resource: " + driveId);
            }
            changeSet.applyTo(props);
            if (LocalDrive.isFolder(props)) {
                props.setProperty(Metadata.MIME_TYPE, LocalDrive.FOLDER_MIME);
            }
            LocalDrive.write(base, driveId.getResourceId(), props);
            return DriveResult.ok(new Metadata(driveId, props));
        });
    }
}
