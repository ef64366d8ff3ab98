// Stand-in for Google Play services' Drive API: works on a local folder that stands for the Drive
// (the system property "drive.root" when set, else files/google-drive of the client's context).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("drive.appfolder");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
