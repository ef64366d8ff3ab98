/*
 * Builds the list of candidate recording folders, one per storage volume, and maps the index saved
 * under the "prefence_store_path" preference to one of them. The size and time estimates, the
 * folder move and the trash cleanup all start from getSetPath, so they all rely on the list
 * keeping a stable order. Each entry ends in "/CatRecorder/", and the StatFs helpers cut that
 * suffix off to reach the volume root. changeSetPath must run before the caller saves the new
 * index, because it reads the old index first.
 */
package com.zalvetro.untils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StorePathUntil {
    private static final String TAG = "StorePathUntil";

    /**
     * Index 0 is always the primary external storage folder, and the saved preference index points
     * into this array. Any exception is printed and swallowed, so the caller gets whatever entries
     * were added before the failure, which may be none.
     */
    @SuppressLint("NewApi")
    public static String[] getStorePathList(final Context context) {
        ArrayList<String> array = new ArrayList<String>();
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on there is one OBB directory per volume, and entry 0 is the primary
                // volume. That entry is replaced by the external storage root, while secondary
                // volumes keep their app-specific OBB path with the folder appended.
                File[] paths = context.getObbDirs();
                for(int i = 0;i < paths.length;i++) {
                    if(i == 0)
                        array.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CatRecorder/");
                    else
                        array.add(paths[i].getAbsolutePath() + "/CatRecorder/");
                }
            } else {

                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                // Older releases have no public API for listing volumes, so the hidden
                // getVolumePaths is called by reflection. A failure here ends in the catch, and
                // the method returns an empty array.
                String[] paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
                for(int i = 0;i < paths.length;i++) {
                    // The first volume is always kept. Later volumes are dropped when the path
                    // contains "usb" in any of the three casings checked, so those mounts never
                    // get an index.
                    if(i == 0)
                        array.add(paths[i] + "/CatRecorder/");
                    else {
                        // skip USB volumes
                        if(paths[i].indexOf("usb") == -1 && paths[i].indexOf("Usb") == -1
                                && paths[i].indexOf("USB") == -1)
                            array.add(paths[i] + "/CatRecorder/");
					}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] items = new String[array.size()];
        array.toArray(items);
        array.clear();
        return items;
    }

    /**
     * Falls back to the primary external folder when no volume was found. Otherwise it returns the
     * entry at the saved index.
     */
    public static String getSetPath(final Context context, SharedPreferences prefs) {
        String path;
        String[] paths;
        paths = getStorePathList(context);
        if(paths.length == 0) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CatRecorder/";
        } else {
            if(prefs.getString("prefence_store_path", "0") == null)
                prefs.edit().putString("prefence_store_path", "0").commit();
            try {
                int selectIndex = Integer.valueOf(prefs.getString("prefence_store_path", "0")).intValue();
                path = paths[selectIndex];
            } catch(Exception e) {
                prefs.edit().putString("prefence_store_path", "0").commit();
                path = paths[0];
            }
        }
        return path;
    }

    /**
     * Runs the move on a new thread and reports the result only through the success or failed
     * broadcast. An IOException leads to the failed broadcast. Any other exception, such as a bad
     * stored index, ends the thread without either broadcast.
     */
    public static void changeSetPath(final Context context, final SharedPreferences prefs, final int newIndex) {
        // Read before the thread starts, as the caller stores newIndex as soon as this returns.
        final String oldIndex = prefs.getString("prefence_store_path", "0");
        new Thread() {
            public void run() {
                try {
                    File oldPath = new File(StorePathUntil.getStorePathList(context)[Integer.valueOf(oldIndex).intValue()]);
                    String pathWithoutDirectory = StorePathUntil.getStorePathList(context)[newIndex];
                    // Takes the volume root in front of the folder, because
                    // moveDirectoryToDirectory puts the source directory inside the destination.
                    // For example, ".../ext/CatRecorder/" moved to root "/mnt/sd1/" ends up at
                    // "/mnt/sd1/CatRecorder".
                    String newpath = pathWithoutDirectory.substring(0, pathWithoutDirectory.indexOf("CatRecorder/"));
                    File newPath = new File(newpath);
                    showMessage("source path: " + oldPath.getAbsolutePath());
                    showMessage("dest path: " + newPath.getAbsolutePath());

                    // A missing or empty source folder is not moved, but the success broadcast is
                    // still sent.
                    if(oldPath.list() != null && oldPath.list().length != 0)
                        FileUtils.moveDirectoryToDirectory(oldPath, newPath, true);
                    showMessage("Move directory successful.");
                    context.sendBroadcast(new Intent(Constant.PREFENCE_CHANGE_STORAGE_SUCCESS));
                } catch (IOException e) {
                    e.printStackTrace();
                    context.sendBroadcast(new Intent(Constant.PREFENCE_CHANGE_STORAGE_FAILED));
                }
            }
        }.start();
    }

    /**
     * Deletes the file, then deletes its parent only if the parent is now empty. This removes a
     * yyyyMMdd day folder once its last recording is gone.
     */
    public static void deleteFileAndDirectory(String filepath) {
        File file = new File(filepath);
        if(file.exists())
            file.delete();
        File filePaPrent = file.getParentFile();
        File[] files = filePaPrent.listFiles();

        if(files != null && files.length == 0)
            filePaPrent.delete();
        Log.i(TAG, "DELETE FILEPATH: " + filepath);
    }

    public static String getTotalStorage(final Context context, SharedPreferences prefs) {
        String path = StorePathUntil.getSetPath(context, prefs);
        // Removes "/CatRecorder/" to get the volume root for StatFs, so the configured path must
        // contain that suffix or substring throws.
        StatFs sf = new StatFs(path.substring(0, path.indexOf("/CatRecorder/")));

        double nSDTotalSize;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long total = sf.getBlockCountLong() * sf.getBlockSizeLong();
            nSDTotalSize = total/1024.0/1024/1024;
        } else {
            // The cast to long before multiplying keeps large volumes from overflowing int. For
            // example, 2,621,440 blocks × 4096 bytes gives 10 GiB, which is returned as "10.0GB".
            long total = (long)sf.getBlockCount() * sf.getBlockSize();
            nSDTotalSize = total/1024.0/1024/1024;
        }
        DecimalFormat df = new DecimalFormat( "#0.0" );
        String result = df.format(nSDTotalSize);
        return result + "GB";
    }

    public static String getFreeStorage(final Context context, SharedPreferences prefs) {
        String path = StorePathUntil.getSetPath(context, prefs);
        StatFs sf = new StatFs(path.substring(0, path.indexOf("/CatRecorder/")));

        double nSDFreeSize;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Uses the blocks available to the app, not all free blocks, so the result can be
            // lower than the total that root would see.
            long free_memory = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
            nSDFreeSize = free_memory/1024.0/1024/1024;
        } else {
            long free_memory = (long)sf.getAvailableBlocks() * sf.getBlockSize();
            nSDFreeSize = free_memory/1024.0/1024/1024;
        }

        DecimalFormat df = new DecimalFormat( "#0.0" );
        String result = df.format(nSDFreeSize);
        return result + "GB";
    }

    public static String getRecordStorage(final Context context, SharedPreferences prefs) {
        String path = StorePathUntil.getSetPath(context, prefs);
        StatFs sf = new StatFs(path.substring(0, path.indexOf("/CatRecorder/")));

        double nSDRecordSize;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long free_memory = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
            // Free bytes are turned into KiB and then divided by 6480. For example, 6,635,520 free
            // bytes gives 6480 KiB, which gives 1.0.
            nSDRecordSize = free_memory/1024.0/6480;
        } else {
            long free_memory = (long)sf.getAvailableBlocks() * sf.getBlockSize();
            nSDRecordSize = free_memory/1024.0/6480;
        }

        BigDecimal bd = new BigDecimal(nSDRecordSize);
        // ROUND_CEILING rounds the estimate up to one decimal place, so 1.01 is shown as 1.1.
        bd = bd.setScale(1, BigDecimal.ROUND_CEILING);
        String result = bd.toString();
        return result + context.getString(R.string.hour);
    }

    private static void showMessage(String message) {
        Log.i(TAG, message);
    }
}
