/*
 * Runs CheckVersionAsyncTask against a local HttpServer that serves a softwareVersion div, with
 * the installed version set to "1.0". It checks what SettingActivity shows: a newer version brings
 * a dialog whose positive button opens the store, the same version brings the "not new" dialog,
 * and an error page only closes the progress dialog. isNewer is also tested on its own with dotted
 * version strings.
 */
package com.zalvetro.untils;

import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalvetro.AppTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckVersionAsyncTaskTest extends AppTest {
    private HttpServer server;
    private SettingActivity settings;

    /** A store page on 127.0.0.1: /new lists 1.10, /same lists 1.0, /gone answers 404. */
    @Before
    public void serveStorePages() throws Exception {
        // Port 0 lets the system pick a free port; check() reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every path other than /new lists 1.0, including /gone.
            String version = path.equals("/new") ? "1.10" : "1.0";
            // The version is padded with spaces inside the div.
            byte[] page = ("<html><div class=\"content\" itemprop=\"softwareVersion\"> " + version + "  </div></html>").getBytes("UTF-8");
            // /gone still sends the same body, but with status 404.
            exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, page.length);
            OutputStream out = exchange.getResponseBody();
            out.write(page);
            out.close();
        });
        server.start();
        // Adds an external storage folder before SettingActivity is set up.
        ShadowEnvironment.addExternalDir("sdcard0");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the check as the settings' version entry does, with its progress dialog up. */
    private void check(String page) {
        // The progress dialog is shown first so check() can assert that the task closed it.
        settings.showProgDialog();
        new CheckVersionAsyncTask(settings, "1.0").execute("http://127.0.0.1:" + server.getAddress().getPort() + page);
        idle();
        assertFalse(settings.getProgDialog().isShowing());
    }

    @Test
    public void pageVersionBringsTheNewOrTheNotNewDialog() {
        check("/new");
        assertEquals(settings.getString(R.string.dialog_new_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package id.
        assertEquals("market://details?id=com.zalvetro.catrecoder.lite", store.getDataString());

        check("/same");
        assertEquals(settings.getString(R.string.dialog_not_new_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void unreadablePageOnlyClosesTheProgressDialog() {
        check("/gone");
        // The progress dialog is still the latest one, so no version dialog was created.
        assertEquals(settings.getProgDialog(), ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Numbers are compared as numbers: 10 is greater than 9, even though "1.10" sorts before
        // "1.9" as text.
        assertTrue(CheckVersionAsyncTask.isNewer("1.10", "1.9"));
        // The extra part makes 1.2.1 newer when the leading parts match.
        assertTrue(CheckVersionAsyncTask.isNewer("1.2.1", "1.2"));
        // A trailing .0 does not make 1.2 older than 1.2.0.
        assertFalse(CheckVersionAsyncTask.isNewer("1.2", "1.2.0"));
        assertFalse(CheckVersionAsyncTask.isNewer("1.9", "1.10"));
    }
}
