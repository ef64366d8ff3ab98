/*
 * Runs CloudSyncService under Robolectric as the daily full sync starts it, with the "all" extra
 * set. Each test first adds one recording row stored with cloud 1, then checks four things: what
 * reaches the drive folder, the row's cloud value afterwards, the foreground notification, and
 * whether the service stops itself. The CloudTest helpers are called before start() so the service
 * sees the login, Wi-Fi and preference state when its start command runs.
 */
package com.zalvetro.service;

import android.content.Intent;

import com.zalvetro.CloudTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CloudSyncServiceTest extends CloudTest {
    /**
     * Set by every start() call, so each test reads the id and file name of the row added by its
     * most recent start.
     */
    private Item pending;

    /** Started as MissionUntil starts it for the daily full sync. */
    private CloudSyncService start() throws Exception {
        pending = addRecording(1765800000000L, "In", "0911111111", 1, "");
        // The row is stored with cloud 1 so the tests can tell the states apart: 2 after an
        // upload, still 1 when the sync fails.
        pending.setCloud(1);
        itemDAO.update("item", pending);
        Intent intent = new Intent(app, CloudSyncService.class).putExtra("all", true);
        ServiceController<CloudSyncService> service = Robolectric.buildService(CloudSyncService.class, intent);
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, so the returned
        // service has already acted on the intent.
        return service.create().startCommand(0, 1).get();
    }

    @Test
    public void runsOneSyncOnTheStoredPlatformAndStopsOnItsResult() throws Exception {
        loggedIn(app.getString(R.string.google_drive));
        wifi();
        CloudSyncService service = start();
        // The file is on the drive before idle(), so the upload finished within the start command.
        assertEquals(1, onDrive(pending.getFileName()).size());
        assertEquals(2, itemDAO.get("item", pending.getId()).getCloud());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The self-stop is asserted only after idle(), once queued work has run.
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void onlyWifiWithoutWifiReportsFailureAndTransfersNothing() throws Exception {
        loggedIn(app.getString(R.string.google_drive));
        List<String> heard = listen(Constant.ACTION_SYNC_FAILED, Constant.ACTION_SYNC_COMPELETE);
        CloudSyncService service = start();
        idle();
        // Exactly one failure broadcast and no completion broadcast are accepted.
        assertEquals(Arrays.asList(Constant.ACTION_SYNC_FAILED), heard);
        assertEquals(0, drive.getRoot().list().length);
        assertEquals(1, itemDAO.get("item", pending.getId()).getCloud());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withNothingToDoStopsAtOnce() throws Exception {
        // With no login yet, the first start stops the service at once.
        assertTrue(shadowOf(start()).isStoppedBySelf());
        loggedIn(app.getString(R.string.google_drive));
        // commit() stores the value before the next start() reads it.
        preferences.edit().putBoolean("prefence_is_auto_cloud_update", false).commit();
        CloudSyncService service = start();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(0, drive.getRoot().list().length);
    }
}
