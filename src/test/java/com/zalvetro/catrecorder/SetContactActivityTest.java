/*
 * Drives the ignore-list screen under Robolectric, opened on the "ignore" table, through its menu,
 * its add dialog and its row menu, then checks both the rows the list shows and the rows itemDAO
 * keeps. The @Before installs one contact, Ann with id 7 and number 091-2345678, so a listed
 * number can be matched to a name and a contact id. open must run before list, title, typeNumber
 * or tapRow, since they all read the activity field it sets.
 */
package com.zalvetro.catrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvetro.AppTest;
import com.zalvetro.ContactsProvider;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SetContactActivityTest extends AppTest {

    private SetContactActivity activity;

    @Before
    public void contacts() {
        ContactsProvider.install(new String[]{"Ann", "7", "091-2345678"});
    }

    private void open() {
        // The "table" extra names the table the screen lists and writes; here it is "ignore", the
        // same value the settings screen sends.
        Intent intent = new Intent(app, SetContactActivity.class).putExtra("table", "ignore");
        activity = Robolectric.buildActivity(SetContactActivity.class, intent).setup().get();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listView1);
    }

    private String title(int row) {
        // Each adapter row is a map whose "title" is the typed number, or the contact's name when
        // the number belongs to a contact.
        return ((HashMap<?, ?>) list().getAdapter().getItem(row)).get("title").toString();
    }

    private void typeNumber(String number) {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Flushes the work the positive button queued, so the list and the database are current
        // before the caller asserts.
        idle();
    }

    /** Taps the row, then the choice at that index in its menu (delete, contact data, cancel). */
    private Intent tapRow(int row, int choice) {
        list().performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle();
        // Returns the activity the choice started, or null when it starts none, as delete does.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typedNumberIsListedOnceAndDeleted() {
        open();
        typeNumber("0933333333");
        // The same number typed twice must still leave one row and one stored item.
        typeNumber("0933333333");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("0933333333", title(0));
        List<Item> ignored = itemDAO.getIgnoreAll();
        assertEquals(1, ignored.size());
        assertEquals("0933333333", ignored.get(0).getPhone());

        tapRow(0, 0);
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0, itemDAO.getIgnoreAll().size());
    }

    @Test
    public void pickedContactIsListedUnderItsName() {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_addContact);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 1)));
        idle();
        assertEquals("0912345678", itemDAO.getIgnoreAll().get(0).getPhone());
        assertEquals("Ann", title(0));
    }

    @Test
    public void contactDataOpensTheContactOrTheAddContactScreen() {
        Item known = new Item();
        known.setPhone("0912345678");
        known.setDatetime(2000);
        itemDAO.insertOther(known, "ignore");
        Item stranger = new Item();
        stranger.setPhone("0955555555");
        stranger.setDatetime(1000);
        itemDAO.insertOther(stranger, "ignore");
        // Rows are listed newest first: known (datetime 2000) is row 0, stranger (1000) is row 1.
        open();

        // known's number matches Ann, so contact data views contact 7; stranger has no contact, so
        // it gets the add-contact screen with its number filled in.
        Intent contact = tapRow(0, 1);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), contact.getData());
        Intent add = tapRow(1, 1);
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("0955555555", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void hidingTheKeyboardLeavesAHiddenOneHidden() {
        open();
        // Called while no keyboard is shown; it must leave the soft input hidden rather than
        // toggle it on.
        activity.hideKeyvoard();
        assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }
}
