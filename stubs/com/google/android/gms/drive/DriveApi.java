// Stand-in for Google Play services' DriveApi: the root folder and new contents of the local Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class DriveApi {

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();

        void release();
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    DriveApi() {
    }

    /**
     * The client is ignored here, so nothing checks it is connected, while Play services throws
     * when it is not.
     */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId(LocalDrive.ROOT_ID));
    }

    /** New, empty contents; what is written to its output stream is stored by createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(DriveResult.ok(new DriveContents(new byte[0])));
    }
}
