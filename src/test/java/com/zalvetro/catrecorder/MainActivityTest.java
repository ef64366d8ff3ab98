/*
 * Robolectric tests of the main screen, whose two tabs are fragments that each hold a RecyclerView
 * with a MySectionAdapter: tab 0 lists rows of store 0 and tab 1 lists rows of store 1. Loads and
 * searches run off the main thread and reach the adapter only through the main looper, so tests
 * either idle once or poll with waitFor. Searches are driven through the shared search box or
 * through a tab's LayoutManager, read by reflection, and its private mSearchRunning flag tells
 * when a search has ended. Row views are read through the Screens helpers once the lists are laid
 * out.
 */
package com.zalvetro.catrecorder;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvetro.AppTest;
import com.zalvetro.ContactsProvider;
import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.manager.LayoutManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

import static com.zalvetro.catrecorder.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Fixed once per test, so offsets from it give rows a known newest-first order.
     */
    private final long now = System.currentTimeMillis();

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the first load posted to the main looper, so both adapters hold their rows
        // when this returns.
        idle();
        return main;
    }

    private String phones(MainActivity main, int tab) {
        StringBuilder phones = new StringBuilder();
        // Joins each row's phone with single spaces; a tab with no rows gives the empty string,
        // which is the form search compares against.
        for (Item item : list(main, tab).getDataSource()) phones.append(item.getPhone()).append(' ');
        return phones.toString().trim();
    }

    private boolean searching(MainActivity main, int tab) throws Exception {
        // mSearchRunning is private, so it is read by reflection; it stays true while the tab's
        // search is still working.
        java.lang.reflect.Field running = LayoutManager.class.getDeclaredField("mSearchRunning");
        running.setAccessible(true);
        return (boolean) running.get(layout(main, tab));
    }

    /** Types the keyword into the search box and waits for the lists to show these numbers. */
    private void search(MainActivity main, String keyword, String list0, String list1) throws Exception {
        ((EditText) main.findViewById(R.id.searchText)).setText(keyword);
        // Checking the flags first keeps an intermediate list from a search that is still running
        // from satisfying the wait.
        waitFor(() -> !searching(main, 0) && !searching(main, 1)
                && phones(main, 0).equals(list0) && phones(main, 1).equals(list1));
    }

    private int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheirStoreNewestFirst() throws Exception {
        addRecording(now - 7200000, "In", "0911111111", 0, "");
        addRecording(now - 3600000, "Out", "0922222222", 0, "memo");
        addRecording(now - 60000, "In", "0933333333", 1, "");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loads are asynchronous, so this polls until each tab holds its own store's rows.
        waitFor(() -> list(activity, 0).getItemCount() == 2 && list(activity, 1).getItemCount() == 1);
        // Newest first: the row one hour old comes before the row two hours old; without a
        // contact, the title is the number.
        assertEquals("0922222222", list(activity, 0).getItem(0).getShowTitle());
        assertEquals("0911111111", list(activity, 0).getItem(1).getShowTitle());
        assertEquals("0933333333", list(activity, 1).getItem(0).getShowTitle());
    }

    @Test
    public void rowsShowNameOrNumberTimeLengthMemoAndIcons() throws Exception {
        // The contact's number is stored with dashes, yet the row recorded without them still
        // shows the name.
        ContactsProvider.install(new String[]{"Alice", "7", "0911-111-111"});
        // Three hours and one minute ago, so the sub text reads 3 hour ago followed by the clock
        // time.
        long time = now - 3 * 3600000L - 60000;
        addRecording(time, "In", "0911111111", 0, "");
        // One second older, so this row comes second in tab 0.
        addRecording(time - 1000, "Out", "0922222222", 0, "Boss");
        Item saved = addRecording(time, "In", "0933333333", 1, "");
        saved.setCloud(2);
        itemDAO.update("item", saved);
        MainActivity main = start();

        View alice = row(recycler(main, 0), 0);
        assertEquals("Alice", text(alice, R.id.title));
        assertEquals("3 hour ago, " + new SimpleDateFormat("HH:mm").format(time), text(alice, R.id.sub));
        assertEquals("00:00:03", text(alice, R.id.time));
        // An empty memo hides the mark view; the next row's memo shows in it.
        assertEquals(View.GONE, alice.findViewById(R.id.mark).getVisibility());
        assertEquals(android.R.drawable.sym_call_incoming, icon(alice, R.id.imageView2));
        // Both icons stay hidden on an unsaved row; the saved row with cloud value 2 shows the
        // first icon and the pinned cloud icon in the second.
        assertEquals(View.GONE, alice.findViewById(R.id.imageView3).getVisibility());
        assertEquals(View.GONE, alice.findViewById(R.id.imageView4).getVisibility());

        View other = row(recycler(main, 0), 1);
        assertEquals("0922222222", text(other, R.id.title));
        assertEquals("Boss", text(other, R.id.mark));
        assertEquals(android.R.drawable.sym_call_outgoing, icon(other, R.id.imageView2));

        View savedRow = row(recycler(main, 1), 0);
        assertEquals(View.VISIBLE, savedRow.findViewById(R.id.imageView3).getVisibility());
        assertEquals(R.drawable.ic_cloud_pinned_light, icon(savedRow, R.id.imageView4));
    }

    @Test
    public void oneHeaderPerDayWithWeekdayAndDate() throws Exception {
        // Two days back at 10:00: rows at 18:00 and 10:00 fall on that day, and the third, 10.5
        // hours before 10:00, falls at 23:30 the day before.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        long morning = day.getTimeInMillis();
        addRecording(morning + 8 * 3600000L, "In", "0911111111", 0, "");
        addRecording(morning, "In", "0922222222", 0, "");
        addRecording(morning - 10 * 3600000L - 1800000L, "In", "0933333333", 0, "");
        MainActivity main = start();

        MySectionAdapter adapter = list(main, 0);
        // Rows 0 and 1 share a header id because they share a day; row 2 starts a new one.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // Headers are not reached through the view holder lookup, so one is created and bound by
        // hand for position 2.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(recycler(main, 0));
        adapter.onBindHeaderViewHolder(header, 2);
        // 23:00 the day before, the same day as row 2, gives the expected weekday name, then three
        // spaces, then the date.
        long previous = morning - 11 * 3600000L;
        assertEquals(new SimpleDateFormat("EEEE").format(previous) + "   " + new SimpleDateFormat("yyyy/MM/dd").format(previous),
                text(header.itemView, R.id.header_title));
    }

    @Test
    public void searchNarrowsBothListsByNumberNameOrMemoAndEmptyShowsAll() throws Exception {
        ContactsProvider.install(new String[]{"Alice", "7", "0911111111"});
        addRecording(now - 60000, "In", "0911111111", 0, "");
        addRecording(now - 120000, "In", "0922222222", 0, "Boss");
        addRecording(now - 60000, "In", "0933333333", 1, "");
        MainActivity main = start();

        // aLI finds Alice's number by contact name, ignoring case; Boss finds a memo; 0933 finds a
        // number only in tab 1; the empty keyword brings every row back in order.
        search(main, "aLI", "0911111111", "");
        search(main, "Boss", "0922222222", "");
        search(main, "0933", "", "0933333333");
        search(main, "", "0911111111 0922222222", "0933333333");
    }

    @Test
    public void loadsAndSearchesOffTheMainThreadChangeTheListOnlyOnIt() throws Exception {
        addRecording(now - 60000, "In", "0911111111", 0, "");
        addRecording(now - 120000, "In", "0922222222", 0, "");
        MainActivity main = start();
        LayoutManager layout = layout(main, 0);

        // Added after the first load, so only a reload can show it.
        addRecording(now - 180000, "In", "0933333333", 0, "");
        Thread load = new Thread(layout::loadData);
        load.start();
        load.join();
        // The reload has finished on its own thread, but the adapter changes only when the main
        // looper runs.
        assertEquals(2, list(main, 0).getItemCount());
        idle();
        assertEquals(3, list(main, 0).getItemCount());

        // Filters in the background; the busy wait on the flag stands in place of waitFor, so the
        // looper does not run before the check below.
        layout.filter("0922");
        while (searching(main, 0)) Thread.sleep(10);
        // The search is done, yet its result is still queued for the main looper, so the old three
        // rows remain until idle.
        assertEquals(3, list(main, 0).getItemCount());
        idle();
        assertEquals("0922222222", phones(main, 0));
    }

    @Test
    public void aKeywordTypedWhileASearchRunsIsSearchedToo() throws Exception {
        addRecording(now - 60000, "In", "0911111111", 0, "");
        addRecording(now - 120000, "In", "0922222222", 0, "");
        MainActivity main = start();
        LayoutManager layout = layout(main, 0);
        // An array, so the anonymous list can change the flag it captures.
        final boolean[] typed = {false};
        // The copy set as the recycler's tag calls filter with a second keyword the first time it
        // is iterated, so 0922 arrives while the search for 09 is going through the rows.
        recycler(main, 0).setTag(new ArrayList<Item>(list(main, 0).getDataSource()) {
            @Override
            public Iterator<Item> iterator() {
                if (!typed[0]) {
                    // Set before filtering, so a nested search that iterates this list does not
                    // trigger another filter.
                    typed[0] = true;
                    layout.filter("0922");
                }
                return super.iterator();
            }
        });
        // 09 matches both rows; seeing only 0922222222 shows that the keyword typed mid-search was
        // searched afterwards.
        search(main, "09", "0922222222", "");
    }

    @Test
    public void avatarStartsActionModeWhoseSaveMovesRowsToList1() throws Exception {
        addRecording(now - 60000, "In", "0911111111", 0, "");
        addRecording(now - 120000, "In", "0922222222", 0, "");
        MainActivity main = start();

        // Tapping a row's avatar, not the row itself, starts action mode with that row selected;
        // the title counts selected rows over total rows.
        row(recycler(main, 0), 0).findViewById(R.id.imagecontact).performClick();
        idle();
        ActionMode mode = layout(main, 0).getActionMode();
        assertEquals("1/2", mode.getTitle());
        // Save moves the selected rows to store 1 and closes the action mode.
        mode.getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        assertNull(layout(main, 0).getActionMode());
        assertEquals(1, list(main, 0).getItemCount());
        assertEquals("0911111111", list(main, 1).getItem(0).getPhone());
        assertEquals(1, itemDAO.getAllStore(1).size());
    }

    @Test
    public void actionModeSelectsAllSharesAndDeletesToTrashcan() throws Exception {
        Item a = addRecording(now - 60000, "In", "0911111111", 0, "");
        Item b = addRecording(now - 120000, "In", "0922222222", 0, "");
        MainActivity main = start();

        row(recycler(main, 0), 1).findViewById(R.id.imagecontact).performClick();
        idle();
        ActionMode mode = layout(main, 0).getActionMode();
        // Selecting all turns the title from 1/2 to 2/2.
        mode.getMenu().performIdentifierAction(R.id.action_all, 0);
        assertEquals("2/2", mode.getTitle());

        mode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A multiple share lists the file URIs in the tab's order, newest first.
        assertEquals(Arrays.asList(Uri.fromFile(new File(recordingPath(a.getDatetime(), a.getFileName()))),
                Uri.fromFile(new File(recordingPath(b.getDatetime(), b.getFileName())))), uris);

        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The neutral button deletes; no cloud login is set in this test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, list(main, 0).getItemCount());
        // Once no rows remain, the tab shows its textView1.
        assertEquals(View.VISIBLE, main.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.textView1).getVisibility());
        assertEquals(2, itemDAO.getTrashcanAll().size());
        // Only the rows move to the trash can; the recording file stays on disk.
        assertTrue(new File(recordingPath(a.getDatetime(), a.getFileName())).exists());
    }

    @Test
    public void tappingRowOpensItsDetail() throws Exception {
        Item item = addRecording(now - 60000, "In", "0911111111", 0, "");
        MainActivity main = start();

        // A tap on the row body, unlike the avatar, opens the row's detail with the same extras
        // that DetailActivityTest sends.
        row(recycler(main, 0), 0).performClick();
        idle();
        Intent intent = started(main);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("item", intent.getStringExtra("table"));
        assertEquals(item.getId(), intent.getLongExtra("id", 0));
    }
}
