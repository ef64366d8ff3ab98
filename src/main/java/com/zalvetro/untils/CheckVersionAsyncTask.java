/*
 * Fetches a store page on a background thread, pulls the first version number out of its HTML and,
 * back on the main thread, tells the activity by broadcast whether that number is above the
 * installed one. doInBackground returns null for any failure or for a page without a match, and
 * onPostExecute treats null as no answer. isNewer is static and package-visible, so it can be
 * checked without a network.
 */
package com.zalvetro.untils;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvetro.catrecorder.ActivitySupport;
import com.zalvetro.db.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version on the store page it is given and compares it with the installed one. The
 * answer is ACTION_CHECK_VERSION_NEW or ACTION_CHECK_VERSION_NOT; when the page cannot be read,
 * only the progress dialog closes.
 */
public class CheckVersionAsyncTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "CheckVersionAsyncTask";
    /**
     * Takes the digits and dots after the first element marked softwareVersion, skipping its other
     * attributes and any leading whitespace; group 1 is the number.
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([0-9][0-9.]*)");

    private ActivitySupport activity;
    private String installedVersion;

    public CheckVersionAsyncTask(ActivitySupport activity, String installedVersion) {
        this.activity = activity;
        this.installedVersion = installedVersion;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is read; the 10 second connect and read limits
            // keep a stalled server from holding the task.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append('\n');
            }
            reader.close();
            Matcher matcher = VERSION.matcher(page);
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception e) {
            Log.e(TAG, "Version page not read: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String storeVersion) {
        if (storeVersion == null) {
            activity.closeProgDialog();
        } else if (isNewer(storeVersion, installedVersion)) {
            activity.sendBroadcast(new Intent(Constant.ACTION_CHECK_VERSION_NEW));
        } else {
            activity.sendBroadcast(new Intent(Constant.ACTION_CHECK_VERSION_NOT));
        }
    }

    /**
     * Compares dotted numbers part by part, so "1.10" is newer than "1.9" and "1.2" equals "1.2.0".
     */
    static boolean isNewer(String storeVersion, String installed) {
        String[] store = storeVersion.split("\\.");
        String[] local = installed.split("\\.");
        for (int i = 0; i < Math.max(store.length, local.length); i++) {
            // A side missing a part counts it as 0. Example: "2.0" against "1.9.9" stops at the
            // first part, where 2 > 1, so true; "1.9" against "1.9.1" reaches the third part,
            // where 0 < 1, so false.
            int s = i < store.length ? Integer.parseInt(store[i]) : 0;
            int l = i < local.length ? Integer.parseInt(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }
}
