/*
 * Robolectric tests of the recording detail screen, opened with the same table and id extras a
 * list row sends. Each test inserts recordings through the shared base class, drives the screen by
 * tapping entries of its list by position, and reads results from the newest alert dialog, the
 * intent the screen started, or the rows in itemDAO. Because started consumes the intent it
 * returns, each tap that starts a screen is followed by one started call before the next tap.
 */
package com.zalvetro.catrecorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.zalvetro.ContactsProvider;
import com.zalvetro.AppTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import static com.zalvetro.catrecorder.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DetailActivityTest extends AppTest {

    /**
     * Ten minutes before the run, so the recording lies in the past; the same value rebuilds the
     * expected date text and the recording's file path.
     */
    private final long time = System.currentTimeMillis() - 600000;

    /** The detail screen as a row of the lists opens it. */
    private DetailActivity open(Item item) {
        // The table name and row id select the row the screen loads; MainActivityTest asserts that
        // a tapped row sends this same pair.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("table", "item").putExtra("id", item.getId());
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * Reads the first text of the entry at that position; the adapter builds the view anew, so it
     * shows the adapter's current state.
     */
    private String label(DetailActivity detail, int entry) {
        return text(entry(detail, entry), R.id.textView1);
    }

    private void press(int button) {
        // Clicks a button of the newest dialog, then idle runs what the click posted to the main
        // looper before the caller checks anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void topBarShowsTheRecordingAndEntriesOpenTheirScreens() throws Exception {
        // A contact named Alice with id 7 who owns the number; the name makes the title and the id
        // makes the contact URI that entry 7 opens.
        ContactsProvider.install(new String[]{"Alice", "7", "0911111111"});
        Item item = addRecording(time, "In", "0911111111", 0, "Boss");
        DetailActivity detail = open(item);

        // The title is the contact name followed by the number in parentheses.
        assertEquals("Alice(0911111111)", detail.getTitle().toString());
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(time)), text(detail.getWindow().getDecorView(), R.id.textView1));
        assertEquals("00:00:03", text(detail.getWindow().getDecorView(), R.id.textView2));
        assertEquals("AMR 0Kb", text(detail.getWindow().getDecorView(), R.id.textView3));
        assertEquals("Boss", text(detail.getWindow().getDecorView(), R.id.textView4));
        // Ten entries; by position 0 plays, 1 saves, 2 edits the memo, 3 deletes, 4 shares, 5
        // dials, 6 opens the call history, 7 opens or adds the contact, 8 toggles ignoring and 9
        // opens a dialog whose negative button leads to the market page.
        assertEquals(10, ((android.widget.ListView) detail.findViewById(R.id.listView1)).getAdapter().getCount());

        tap(detail, 0);
        Intent play = started(detail);
        assertEquals(MyPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(item.getId(), play.getLongExtra("id", 0));
        tap(detail, 2);
        Intent memo = started(detail);
        assertEquals(MemoActivity.class.getName(), memo.getComponent().getClassName());
        assertEquals("item", memo.getStringExtra("table"));
        tap(detail, 5);
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0911111111"), dial.getData());
        tap(detail, 6);
        assertEquals("0911111111", started(detail).getStringExtra("phone"));
        tap(detail, 7);
        assertEquals(Uri.parse("content://com.android.contacts/contacts/7"), started(detail).getData());
        // Entry 9 first shows a dialog; only its negative button starts the market intent.
        tap(detail, 9);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Uri.parse("market://details?id=com.zalvetro.catrecoder.pro"), started(detail).getData());
    }

    @Test
    public void shareGoesThroughTheChooserOrToLine() throws Exception {
        Item item = addRecording(time, "In", "0911111111", 0, "");
        // The URI that every share path must attach, derived from the recording's time and file
        // name.
        Uri file = Uri.fromFile(new File(recordingPath(time, item.getFileName())));
        // Registers an installed package, so the share dialog's second item has a package to send
        // to.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(app.getPackageManager()).installPackage(line);
        DetailActivity detail = open(item);

        tap(detail, 4);
        // Item 0 wraps a send intent in a chooser, so the stream sits one level down, inside
        // EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = started(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(file, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        tap(detail, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent toLine = started(detail);
        assertEquals("jp.naver.line.android", toLine.getPackage());
        assertEquals(file, toLine.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveMovesTheRowToList1AndBothListsReload() throws Exception {
        Item item = addRecording(time, "In", "0911111111", 0, "");
        // The main screen is built first and left open, so the test can see that saving on the
        // detail screen reloads both tabs without touching them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DetailActivity detail = open(item);

        tap(detail, 1);
        idle();
        // Store 1 is the second tab's list; the row started in store 0.
        assertEquals(1, itemDAO.get("item", item.getId()).getStore());
        // After saving, the entry's label changes, and the trailing space is part of the expected
        // text.
        assertEquals("Saved ", label(detail, 1));
        assertEquals(0, list(main, 0).getItemCount());
        assertEquals(1, list(main, 1).getItemCount());
    }

    @Test
    public void ignoreTogglesItsEntryAndKeepsTheOpenRow() throws Exception {
        // A second row with another number shows that the later save moves only the opened row.
        Item first = addRecording(time - 60000, "In", "0911111111", 0, "");
        Item item = addRecording(time, "Out", "0922222222", 0, "");
        DetailActivity detail = open(item);
        assertEquals("Do not record this contact", label(detail, 8));

        tap(detail, 8);
        assertEquals("Record this contact", label(detail, 8));
        ImageView icon = (ImageView) entry(detail, 8).findViewById(R.id.imageView1);
        assertEquals(R.drawable.menu_save_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Ignoring writes the number to the ignore table; toggling again removes it, as checked
        // below.
        assertNotNull(itemDAO.getContactByPhone("ignore", "0922222222"));
        tap(detail, 1);
        assertEquals(1, itemDAO.get("item", item.getId()).getStore());
        assertEquals(0, itemDAO.get("item", first.getId()).getStore());

        tap(detail, 8);
        assertEquals("Do not record this contact", label(detail, 8));
        assertNull(itemDAO.getContactByPhone("ignore", "0922222222"));

        // No contact has this number in this test, so entry 7 builds an insert intent carrying the
        // number instead of a contact view.
        tap(detail, 7);
        Intent add = started(detail);
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("0922222222", add.getStringExtra("phone"));
    }

    @Test
    public void deleteMovesTheRowToTheTrashcanAndCloses() throws Exception {
        Item item = addRecording(time, "In", "0911111111", 0, "");
        DetailActivity detail = open(item);

        tap(detail, 3);
        // Without a cloud login the delete dialog hides its negative button, which leaves the
        // neutral button to delete locally.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(detail.isFinishing());
        // The row leaves the item table and reappears, by file name, in the trash can.
        assertNull(itemDAO.get("item", item.getId()));
        assertEquals(item.getFileName(), itemDAO.getTrashcanAll().get(0).getFileName());
    }

    @Test
    public void deleteOfASyncedRowAlsoGoesToTheCloud() throws Exception {
        // A logged-in cloud account makes the delete dialog offer the cloud option on its negative
        // button.
        preferences.edit().putBoolean("prefence_cloud_logined", true).putString("prefence_cloud_platform", "Google Drive").commit();
        Item item = addRecording(time, "In", "0911111111", 1, "");
        // Cloud value 2 marks the row as synced; update writes it back before the screen reads it.
        item.setCloud(2);
        itemDAO.update("item", item);
        DetailActivity detail = open(item);

        tap(detail, 3);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Deleting from the cloud finishes off the main thread, so the test polls until the screen
        // closes instead of idling once.
        waitFor(detail::isFinishing);
        assertNull(itemDAO.get("item", item.getId()));
        assertEquals(1, itemDAO.getTrashcanAll().size());
    }
}
