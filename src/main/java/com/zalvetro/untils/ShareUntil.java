/*
 * Builds ACTION_SEND intents for audio recordings and starts them, either through the system
 * chooser or addressed to one app's package. audioIntent wraps a single file path as a file URI
 * stream and is used by every single-file share.
 */
package com.zalvetro.untils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalvetro.catrecoder.lite.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands recordings to other apps: any app through the chooser, or LINE or Facebook directly.
 */
public class ShareUntil {
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    private static final String FB_PACKAGE = "com.facebook.katana";

    /**
     * Several recordings go in one ACTION_SEND_MULTIPLE intent, with the URIs as an EXTRA_STREAM
     * list.
     */
    public static void share(Activity activity, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void share(Activity activity, String path) {
        activity.startActivity(Intent.createChooser(audioIntent(path), activity.getString(R.string.share)));
    }

    public static void shareToLine(Activity activity, String path) {
        // setPackage skips the chooser. If that package is not installed, startActivity throws
        // ActivityNotFoundException, which checkLineInstalled lets a caller test first.
        activity.startActivity(audioIntent(path).setPackage(LINE_PACKAGE));
    }

    public static void shareToFB(Activity activity, String path) {
        activity.startActivity(audioIntent(path).setPackage(FB_PACKAGE));
    }

    public static boolean checkLineInstalled(Context context) {
        try {
            // Throws NameNotFoundException when the package is absent, which becomes false.
            context.getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent audioIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return intent;
    }
}
