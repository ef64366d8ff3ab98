// Stand-in for Google Play services' DriveFile: a file of the local Drive, read or deleted there.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class DriveFile extends DriveResource {
    /** The only mode supported: the stand-in reads files, it does not rewrite them. */
    public static final int MODE_READ_ONLY = 1;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /** Reads the stored bytes, telling the listener (when not null) of each chunk read. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        String id = getDriveId().getResourceId();
        return LocalDrive.call(client, base -> {
            Properties props = LocalDrive.read(base, id);
            if (mode != MODE_READ_ONLY) {
                return DriveResult.failed("only MODE_READ_ONLY is supported");
            }
            if (props == null || LocalDrive.isFolder(props)) {
                return DriveResult.failed("no such file: " + getDriveId());
            }
            File content = LocalDrive.content(base, id);
            long expected = content.length();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(content)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    if (listener != null) {
                        listener.onProgress(out.size(), expected);
                    }
                }
            }
            return DriveResult.ok(new DriveContents(out.toByteArray()));
        });
    }

    /** Removes the file for good (not to the trash). */
    public PendingResult<Status> delete(GoogleApiClient client) {
        String id = getDriveId().getResourceId();
        return LocalDrive.call(client, base -> {
            if (LocalDrive.read(base, id) == null) {
                return new Status(Status.INTERNAL_ERROR, "no such file: " + getDriveId());
            }
            LocalDrive.delete(base, id);
            return new Status(Status.SUCCESS);
        }, message -> new Status(Status.INTERNAL_ERROR, message));
    }
}
