/*
 * Drives the cloud backup screen end to end for Google Drive and Dropbox. Logging in marks saved
 * recordings for upload, and synchronising uploads them and restores files other phones left.
 * Logging out clears the marks, and deleting a recording from device and cloud removes the remote
 * copy. Drive works against CloudTest's temporary folder, while Dropbox has no server, so its sync
 * and delete are expected to fail and report it by local broadcast. Each action is a preference
 * click, a confirm through yes, and looper idling.
 */
package com.zalvetro.catrecorder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;
import com.zalvetro.CloudTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CloudActivityTest extends CloudTest {
    /**
     * A fixed instant keeps file names and dates the same on every run; T + 60000 is one minute
     * later.
     */
    private static final long T = 1765800000000L;

    /** The screen as the settings' "cloud backup" entry starts it for the chosen platform. */
    private ActivityController<CloudActivity> openCloud(int platform) {
        // Platform 0 is Drive and anything else Dropbox; the extra carries the platform's display
        // name, not the number.
        String name = app.getString(platform == 0 ? R.string.google_drive : R.string.DropBox);
        return Robolectric.buildActivity(CloudActivity.class, new Intent(app, CloudActivity.class).putExtra("platform", name)).setup();
    }

    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Calls the listener directly, as a tap would, without a rendered list.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private void click(CloudActivity cloud, String key) {
        click((PreferenceFragment) cloud.getFragmentManager().findFragmentById(R.id.content_frame), key);
    }

    /** The confirm dialogs put "yes" on their negative button. */
    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work the button posted run before the test looks.
        idle();
    }

    private DetailActivity deleteFromDeviceAndCloud(Item item) {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("table", "item").putExtra("id", item.getId());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.listView1);
        // The entry at position 3 of the detail list, which this helper treats as delete from
        // device and cloud; the confirm follows.
        list.performItemClick(null, 3, 3);
        yes();
        return detail;
    }

    private static void assertSyncProgressClosed() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The newest dialog must be the progress dialog, and it must have been dismissed.
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }

    private long cloud(Item item) {
        return itemDAO.get("item", item.getId()).getCloud();
    }

    @Test
    public void driveLoginMarksSavedRowsOnceAndSyncUploadsAndRestores() throws Exception {
        Item saved = addRecording(T, "In", "0911111111", 1, "title");
        saved.setMemoContent("content");
        itemDAO.update("item", saved);
        Item recent = addRecording(T + 60000, "Out", "0922222222", 0, "");
        CloudActivity cloud = openCloud(0).get();
        // Logging in sets the cloud mark to 1 only on saved rows (store 1); the recent row stays
        // 0.
        click(cloud, "platform");
        assertTrue(preferences.getBoolean("prefence_cloud_logined", false));
        assertEquals(1, cloud(saved));
        assertEquals(0, cloud(recent));

        click(cloud, "synchronization");
        yes();
        Properties file = onDrive(saved.getFileName()).get(0);
        // The memo travels in the description as title, memoKey, content.
        assertEquals("title" + Constant.memoKey + "content", file.getProperty("description"));
        assertArrayEquals(new byte[]{1, 2, 3}, content(file));
        // The mark becomes 2 after upload; the recent row is not uploaded at all.
        assertEquals(2, cloud(saved));
        assertTrue(onDrive(recent.getFileName()).isEmpty());
        assertSyncProgressClosed();

        String all = onDrive("All").get(0).getProperty("id");
        // Sync made an "All" folder inside the app's top folder.
        assertEquals(onDrive("Call Recorder(appmaker)").get(0).getProperty("id"), onDrive("All").get(0).getProperty("parent"));
        // A recording from another phone, with its memo joined by memoKey.
        putOnDrive(all, "20261215123000_In_0912.amr", "memo" + Constant.memoKey + "text");
        cloud = openCloud(0).get();
        // Reopening the screen does not reset the mark.
        assertEquals(2, cloud(saved));
        click(cloud, "synchronization");
        yes();
        // A second sync reuses the folders and the uploaded file instead of making new ones.
        assertEquals(1, onDrive("All").size());
        assertEquals(1, onDrive("Call Recorder(appmaker)").size());
        assertEquals(1, onDrive(saved.getFileName()).size());
        assertEquals(2, cloud(saved));
        List<Item> rows = itemDAO.getAllStore(1L);
        assertEquals(2, rows.size());
        Item restored = itemDAO.getStoreItemByFilename(1L, "20261215123000_In_0912.amr");
        // The time is read from the file name, where 123000 gives 12:30.
        assertEquals("12:30", new java.text.SimpleDateFormat("HH:mm").format(restored.getDatetime()));
        assertEquals("memo", restored.getMemoTitle());
        assertEquals("text", restored.getMemoContent());
        assertEquals(2, restored.getCloud());
        // The downloaded content {7, 8} sits at the recording path.
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(recordingPath(restored.getDatetime(), restored.getFileName())).toPath()));
        assertNotNull(preferences.getString("prefence_last_cloud_update", null));
    }

    @Test
    public void driveLogoutClearsFlagAndCloudMarks() throws Exception {
        Item saved = addRecording(T, "In", "0911111111", 1, "");
        loggedIn(app.getString(R.string.google_drive));
        saved.setCloud(2);
        itemDAO.update("item", saved);
        // The screen is rebuilt as after a rotation.
        CloudActivity cloud = openCloud(0).recreate().get();
        click(cloud, "platform");
        // Confirming logout clears the flag and sets the mark back to 0.
        yes();
        assertFalse(preferences.getBoolean("prefence_cloud_logined", true));
        assertEquals(0, cloud(saved));
    }

    @Test
    public void driveDeleteFromDeviceAndCloudRemovesCopyAndTrashesRow() throws Exception {
        Item saved = addRecording(T, "In", "0911111111", 1, "");
        loggedIn(app.getString(R.string.google_drive));
        // Uploads directly, without the screen, so the copy exists before the delete.
        new com.zalvetro.cloud.GoogleDriveManager(app).syncFileTask(false, false);
        assertEquals(1, onDrive(saved.getFileName()).size());
        DetailActivity detail = deleteFromDeviceAndCloud(itemDAO.get("item", saved.getId()));
        assertTrue(onDrive(saved.getFileName()).isEmpty());
        // The row leaves the item table and reappears in the trashcan under the same file name.
        assertNull(itemDAO.get("item", saved.getId()));
        assertEquals(saved.getFileName(), itemDAO.getTrashcanAll().get(0).getFileName());
        // The detail screen closes itself and its progress dialog.
        assertTrue(detail.isFinishing());
        assertFalse(detail.getProgDialog().isShowing());
    }

    @Test
    public void dropboxConnectLinksTokenAndLogoutClearsIt() throws Exception {
        Item saved = addRecording(T, "In", "0911111111", 1, "");
        ActivityController<CloudActivity> controller = openCloud(1);
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
        // Before linking, the platform entry offers login.
        assertEquals("Log in Dropbox", fragment.findPreference("platform").getSummary());
        click(controller.get(), "platform");
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        // Running Dropbox's auth activity makes it start a web activity with a state parameter.
        ActivityController<AuthActivity> authController = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        idle();
        Uri web = shadowOf(authController.get()).getNextStartedActivity().getData();
        // The redirect answer reuses that state and carries the token value TOKEN.
        authController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:&oauth_token_secret=TOKEN&uid=7&state=" + web.getQueryParameter("state"))));
        // Resuming the screen picks up the finished auth: the token is stored, the flag is set and
        // saved rows are marked 1.
        controller.pause().resume();
        assertEquals("TOKEN", preferences.getString("access-token", null));
        assertTrue(preferences.getBoolean("prefence_cloud_logined", false));
        assertEquals(1, cloud(saved));
        assertEquals("Log out Dropbox", fragment.findPreference("platform").getSummary());

        click(controller.get(), "platform");
        yes();
        // Polled, since clearing the token may finish after the click returns.
        waitFor(() -> preferences.getString("access-token", null) == null);
        assertFalse(preferences.getBoolean("prefence_cloud_logined", true));
        assertEquals(0, cloud(saved));
        // A later resume must not link again from an old auth result.
        controller.pause().resume();
        assertFalse(preferences.getBoolean("prefence_cloud_logined", true));
        assertNull(preferences.getString("access-token", null));
        assertEquals(0, cloud(saved));
    }

    @Test
    public void dropboxStoredTokenLinksAndSyncAndDeleteReportFailureWithoutServer() throws Exception {
        Item saved = addRecording(T, "In", "0911111111", 1, "");
        // A token is already stored but no logged-in flag is set; opening the screen is enough to
        // link.
        preferences.edit().putString("prefence_cloud_platform", app.getString(R.string.DropBox)).putString("access-token", "TOKEN").commit();
        List<String> heard = listen(Constant.ACTION_SYNC_FAILED, Constant.ACTION_SYNC_DELETE_FAILED);
        CloudActivity cloud = openCloud(1).get();
        assertTrue(preferences.getBoolean("prefence_cloud_logined", false));
        assertEquals(1, cloud(saved));
        click(cloud, "synchronization");
        yes();
        // With no server the sync fails and broadcasts ACTION_SYNC_FAILED, and the progress dialog
        // still closes.
        assertEquals(Constant.ACTION_SYNC_FAILED, heard.get(0));
        assertSyncProgressClosed();

        saved.setCloud(2);
        itemDAO.update("item", saved);
        Dialog progress = deleteFromDeviceAndCloud(saved).getProgDialog();
        assertEquals(Constant.ACTION_SYNC_DELETE_FAILED, heard.get(1));
        assertFalse(progress.isShowing());
        // The failed delete leaves the cloud mark at 2.
        assertEquals(2, cloud(saved));
    }
}
