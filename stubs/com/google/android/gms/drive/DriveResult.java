// Part of the Drive stand-in: one result type for every Drive call, holding a Status and a value.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

final class DriveResult implements DriveApi.MetadataBufferResult, DriveApi.DriveContentsResult,
        DriveResource.MetadataResult, DriveFolder.DriveFolderResult, DriveFolder.DriveFileResult {
    private final Status status;
    private final Object value;

    private DriveResult(Status status, Object value) {
        this.status = status;
        this.value = value;
    }

    static DriveResult ok(Object value) {
        return new DriveResult(new Status(Status.SUCCESS), value);
    }

    static DriveResult failed(String message) {
        return new DriveResult(new Status(Status.INTERNAL_ERROR, message), null);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public MetadataBuffer getMetadataBuffer() {
        return (MetadataBuffer) value;
    }

    @Override
    public void release() {
        if (value instanceof MetadataBuffer) {
            ((MetadataBuffer) value).release();
        }
    }

    @Override
    public DriveContents getDriveContents() {
        return (DriveContents) value;
    }

    @Override
    public Metadata getMetadata() {
        return (Metadata) value;
    }

    @Override
    public DriveFolder getDriveFolder() {
        return (DriveFolder) value;
    }

    @Override
    public DriveFile getDriveFile() {
        return (DriveFile) value;
    }
}
