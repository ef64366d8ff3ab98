/*
 * True only when RECORD_AUDIO is granted to the given context, checked through the support
 * library's ContextCompat.
 */
package com.zalvetro.untils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUntil {

    public static boolean checkRecord_audio(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
