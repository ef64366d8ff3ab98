/*
 * Exercises the settings screen under Robolectric by tapping the rows of its PreferenceFragment's
 * list as a user would, then checking the stored SharedPreferences, the CallRecorderManager
 * singleton, started intents, dialogs, notifications and files on disk. open builds the activity
 * and flushes the main looper; fragment, pref, click and choose all read the activity it sets, so
 * they must follow it. assertStorePageOffered takes up the next started intent, so later checks
 * see only what came after it. The storage tests add a second volume with fake sizes through
 * twoVolumes before the screen opens.
 */
package com.zalvetro.catrecorder;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvetro.AppTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.manager.CallRecorderManager;
import com.zalvetro.untils.NotiUntil;
import com.zalvetro.untils.StorePathUntil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {
    private SettingActivity activity;

    /** The phone's primary volume, which Robolectric does not list by itself. */
    @Before
    public void primaryVolume() {
        ShadowEnvironment.addExternalDir("sdcard0");
    }

    private SettingActivity open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return activity;
    }

    private PreferenceFragment fragment() {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T extends Preference> T pref(String key) {
        // Unchecked cast: the caller's variable type picks T, so a wrong type fails only at the
        // assignment, with a ClassCastException.
        return (T) fragment().findPreference(key);
    }

    /** Taps the row of the preference in the settings list, as a finger would. */
    private void click(String key) {
        ListView list = (ListView) fragment().getView().findViewById(android.R.id.list);
        Preference preference = pref(key);
        // Matches the preference by identity among the adapter's items, so the tap goes through
        // the list's own click handling; a key with no row fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no row " + key);
    }

    private void choose(String key, int index) {
        click(key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asserts the "Pro feature" dialog is up and its Yes opens the Pro store page. */
    private void assertStorePageOffered() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_go_market), shadowOf(dialog).getMessage());
        // The negative button is the one that leads to the store; the check below takes up that
        // started intent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=com.zalvetro.catrecoder.pro", nextStarted().getDataString());
    }

    @Test
    public void recordBoxAndRecorderTogglesReachTheRecorder() throws Exception {
        open();
        CheckBox record = (CheckBox) activity.findViewById(R.id.checkBox1);
        // The record box starts checked; one click turns automatic recording off, which the
        // manager then reports.
        assertTrue(record.isChecked());
        record.performClick();
        for (String key : new String[]{"prefence_is_reject_bt", "prefence_is_auto_loudspeaker", "prefence_is_stronger_voice",
                "prefence_is_after_detail", "prefence_is_recording_icon", "prefence_trashcan"}) {
            // Each click flips one check box; the asserts below show reject BT and the recording
            // icon ending off, loudspeaker and after-detail ending on, stronger voice ending off,
            // and the trash can off.
            click(key);
        }
        CallRecorderManager recorder = CallRecorderManager.getIntance(app);
        assertFalse(recorder.isAuthRecord());
        assertFalse(recorder.isRejectBT());
        assertFalse(recorder.isShowRecordingIcon());
        assertTrue(preferences.getBoolean("prefence_is_auto_loudspeaker", false));
        assertFalse(preferences.getBoolean("prefence_is_stronger_voice", true));
        assertTrue(preferences.getBoolean("prefence_is_after_detail", false));
        // With the trash can off, a deleted recording is gone at once.
        long now = System.currentTimeMillis();
        Item item = addRecording(now, "In", "0911111111", 0, "");
        itemDAO.delete2Trashcan("item", item.getId());
        // With the trash can off, delete2Trashcan leaves no trashcan row and removes the file
        // itself.
        assertTrue(itemDAO.getTrashcanAll().isEmpty());
        assertFalse(new File(recordingPath(now, item.getFileName())).exists());
    }

    @Test
    public void voiceSourceAndFileTypeFollowSmartIdentify() {
        open();
        ListPreference voice = pref("prefence_voice_resouce");
        ListPreference type = pref("prefence_file_type");
        // Smart identify is on by default, which keeps both lists disabled; one click turns it off
        // and enables them.
        assertFalse(voice.isEnabled());
        assertFalse(type.isEnabled());
        assertEquals("Voice Call", voice.getSummary());
        click("prefence_smart_identify_voice");
        assertTrue(pref("prefence_voice_resouce").isEnabled());
        assertTrue(pref("prefence_file_type").isEnabled());
        choose("prefence_voice_resouce", 1);
        choose("prefence_file_type", 2);
        // Entries are stored by index as strings: entry 1 of the voice list is "1" and shows Mic,
        // entry 2 of the file types is "2" and shows WAV.
        assertEquals("1", preferences.getString("prefence_voice_resouce", null));
        assertEquals("2", preferences.getString("prefence_file_type", null));
        assertEquals("Mic", pref("prefence_voice_resouce").getSummary());
        assertEquals("WAV", pref("prefence_file_type").getSummary());
    }

    @Test
    public void themeAndLanguageRestartMainInTheChoice() {
        open();
        choose("prefence_theme", 1);
        assertEquals("1", preferences.getString("prefence_theme", null));
        // Picking a theme finishes the settings screen and starts MainActivity again, so the theme
        // is applied on a fresh activity.
        assertTrue(activity.isFinishing());
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // A new task with the old one cleared, so no screen in the old theme stays behind.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Building MainActivity from the restart intent shows the stored "1" gives the dark theme.
        assertEquals(R.style.AppTheme_dark, main.getThemeResId());

        open();
        ListPreference language = pref("prefence_language");
        // Entry 0 follows the system; the others are fixed language names, French at index 2.
        assertEquals(activity.getString(R.string.system_language), language.getEntries()[0]);
        assertEquals("French", language.getEntries()[2]);
        choose("prefence_language", 2);
        assertTrue(activity.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        assertEquals(Locale.FRENCH.getLanguage(), main.getResources().getConfiguration().locale.getLanguage());

        // From Simplified to Traditional Chinese: same language, another country.
        open();
        choose("prefence_language", 10);
        // MainActivity is started once in Simplified Chinese, so the next choice changes only the
        // country; the result must be the full Traditional Chinese locale, not just the language.
        Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        open();
        choose("prefence_language", 11);
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        assertEquals(Locale.TRADITIONAL_CHINESE, main.getResources().getConfiguration().locale);
    }

    @Test
    public void fixedNotificationCountsSavedRecordingsWhileOn() throws Exception {
        long now = System.currentTimeMillis();
        addRecording(now - 60000, "In", "0911111111", 1, "");
        addRecording(now, "Out", "0922222222", 1, "");
        addRecording(now, "Out", "0933333333", 0, "");
        open();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        click("prefence_is_fixtures_noti");
        Notification notification = shadowOf(manager).getNotification(NotiUntil.ONGOING_ID);
        // Three recordings exist but only the two with store 1 are counted; the store-0 one is
        // left out.
        assertEquals("Saved 2 records", shadowOf(notification).getContentText());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        click("prefence_is_fixtures_noti");
        // Turning the box off again cancels the ongoing notification and stores false.
        assertNull(shadowOf(manager).getNotification(NotiUntil.ONGOING_ID));
        assertFalse(preferences.getBoolean("prefence_is_fixtures_noti", true));
    }

    private String[] twoVolumes() {
        // Adds a volume beside sdcard0 so getStorePathList returns two paths, each holding a
        // /CatRecorder/ folder.
        ShadowEnvironment.addExternalDir("sdcard1");
        String[] paths = StorePathUntil.getStorePathList(app);
        assertEquals(2, paths.length);
        for (int i = 0; i < 2; i++) {
            // The root is the part before /CatRecorder/; it is created so stats can be registered
            // and read for it.
            String root = paths[i].substring(0, paths[i].indexOf("/CatRecorder/"));
            new File(root).mkdirs();
            // Arguments are total, free and available block counts: with Robolectric's 4096-byte
            // blocks, volume 0 has 262144 blocks (1.0GB) with 131072 available (0.5GB), and volume
            // 1 twice both, 2.0GB and 1.0GB, the figures the screen shows before and after the
            // move.
            ShadowStatFs.registerStats(root, 262144 * (i + 1), 131072, 131072 * (i + 1));
        }
        return paths;
    }

    @Test
    public void storagePathListsVolumesAndMovesRecordings() throws Exception {
        String[] paths = twoVolumes();
        long now = System.currentTimeMillis();
        Item item = addRecording(now, "In", "0911111111", 0, "");
        String before = recordingPath(now, item.getFileName());
        open();
        // textView4 shows the chosen volume's total and textView5 its available space; textView6
        // shows the recording hours the app derives from it.
        assertEquals("1.0GB", text(R.id.textView4));
        assertEquals("0.5GB", text(R.id.textView5));
        assertEquals("81.0" + activity.getString(R.string.hour), text(R.id.textView6));
        ListPreference path = pref("prefence_store_path");
        assertEquals("[Internal storage]\n" + paths[0], path.getEntries()[0]);
        assertEquals("[External storage]\n" + paths[1], path.getEntries()[1]);

        // The mover thread gets to the preferences only once the choice is stored, as on a busy phone.
        synchronized (ReflectionHelpers.getField(preferences, "mLock")) {
            choose("prefence_store_path", 1);
        }
        // The move runs on another thread, so the test waits for its success toast before checking
        // files.
        waitFor(() -> activity.getString(R.string.change_storage_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", preferences.getString("prefence_store_path", null));
        // recordingPath follows the stored choice, so the same file name now resolves under the
        // second volume, and the old copy is gone.
        assertTrue(recordingPath(now, item.getFileName()).startsWith(paths[1]));
        assertTrue(new File(recordingPath(now, item.getFileName())).exists());
        assertFalse(new File(before).exists());
        assertEquals("2.0GB", text(R.id.textView4));
        assertEquals("1.0GB", text(R.id.textView5));
    }

    @Test
    public void storageMoveOntoAnExistingFolderReportsFailure() throws Exception {
        String[] paths = twoVolumes();
        long now = System.currentTimeMillis();
        String before = recordingPath(now, addRecording(now, "In", "0911111111", 0, "").getFileName());
        // A folder already under the target path makes the move fail, and the recording must stay
        // where it was.
        new File(paths[1] + "other").mkdirs();
        open();
        choose("prefence_store_path", 1);
        waitFor(() -> activity.getString(R.string.change_storage_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(before).exists());
    }

    @Test
    public void shareAboutAndIgnoreListOpenTheirScreens() {
        open();
        // The version preference's title joins the version name with the R.string.version text.
        assertEquals("1.0" + activity.getString(R.string.version), pref("version").getTitle());
        click("share");
        // share starts a chooser; the send intent sits inside it as EXTRA_INTENT, and its text
        // ends with the lite store link.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zalvetro.catrecoder.lite"));
        click("about");
        assertEquals("market://details?id=com.zalvetro.catrecoder.lite", nextStarted().getDataString());
        click("ignore_contact");
        Intent ignore = nextStarted();
        assertEquals(SetContactActivity.class.getName(), ignore.getComponent().getClassName());
        // The ignore list opens SetContactActivity on the "ignore" table.
        assertEquals("ignore", ignore.getStringExtra("table"));
    }

    @Test
    public void proGatesOpenTheStorePageAndKeepTheirValue() {
        open();
        click("prefence_trashcan_auto");
        assertStorePageOffered();
        // Tapping a Pro gate must not change it: the box stays unchecked on screen and in storage.
        assertFalse(((CheckBoxPreference) pref("prefence_trashcan_auto")).isChecked());
        assertFalse(preferences.getBoolean("prefence_trashcan_auto", false));
        click("autosave_contact");
        assertStorePageOffered();
        // assertStorePageOffered took up the store intent, so null here shows the gate tap itself
        // started nothing else.
        assertNull(nextStarted());
        click("upgrade_pro");
        assertStorePageOffered();
    }

    @Test
    public void tempBoxLimitTakesFreeEntriesAndKeepsTheOldOneForPro() {
        open();
        assertEquals("100", pref("prefence_file_temp_limit").getSummary());
        // Entries 6 and 7 are Pro-only: each offers the store page, and the stored value stays
        // "4", the one shown as "100" at start.
        choose("prefence_file_temp_limit", 6);
        assertStorePageOffered();
        choose("prefence_file_temp_limit", 7);
        assertStorePageOffered();
        assertEquals("4", preferences.getString("prefence_file_temp_limit", null));
        // A free entry is stored at once: index 2 saves "2" and shows 20.
        choose("prefence_file_temp_limit", 2);
        assertEquals("2", preferences.getString("prefence_file_temp_limit", null));
        assertEquals("20", pref("prefence_file_temp_limit").getSummary());
    }
}
