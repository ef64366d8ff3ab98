/*
 * Tests the call history screen that entry 6 of a row's detail screen opens for that row's number.
 * Two rows share the number, one in each store, and a third row has another number, so the counts
 * show filtering first by number and then by store once the all checkbox is cleared.
 */
package com.zalvetro.catrecorder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zalvetro.AppTest;
import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.zalvetro.catrecorder.Screens.*;
import static org.junit.Assert.*;

public class SearchRecordActivityTest extends AppTest {

    @Test
    public void callHistoryShowsThatNumbersRecordingsByListAndOpensThem() throws Exception {
        long time = System.currentTimeMillis() - 600000;
        Item recent = addRecording(time, "In", "0911111111", 0, "");
        Item saved = addRecording(time - 60000, "Out", "0911111111", 1, "");
        addRecording(time, "In", "0922222222", 0, "");
        Intent intent = new Intent(app, DetailActivity.class).putExtra("table", "item").putExtra("id", recent.getId());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        tap(detail, 6);
        SearchRecordActivity history = next(detail);
        idle();

        RecyclerView recycler = (RecyclerView) history.findViewById(R.id.recyclerView);
        MySectionAdapter rows = (MySectionAdapter) recycler.getAdapter();
        // The search box starts with the row's number, and with all checked, that number's rows
        // from both stores show.
        assertEquals("0911111111", text(history.getWindow().getDecorView(), R.id.searchText));
        assertEquals(2, rows.getItemCount());
        Spinner spinner = (Spinner) history.findViewById(R.id.spinner);
        assertFalse(spinner.isEnabled());

        ((CheckBox) history.findViewById(R.id.allCheckBox)).setChecked(false);
        // Clearing all enables the spinner and narrows the list to its first choice, the store 0
        // row.
        idle();
        assertTrue(spinner.isEnabled());
        assertEquals(recent.getId(), rows.getItem(0).getId());
        assertEquals(1, rows.getItemCount());
        // Spinner position 1 shows the store 1 row instead.
        spinner.setSelection(1);
        idle();
        assertEquals(1, rows.getItemCount());
        assertEquals(saved.getId(), rows.getItem(0).getId());

        row(recycler, 0).performClick();
        idle();
        // A tapped row opens with its own id.
        assertEquals(saved.getId(), started(history).getLongExtra("id", 0));

        ((CheckBox) history.findViewById(R.id.allCheckBox)).setChecked(true);
        ((android.widget.EditText) history.findViewById(R.id.searchText)).setText("0922");
        // With all checked again, typing another number shows that number's row.
        idle();
        assertEquals("0922222222", rows.getItem(0).getPhone());
        assertEquals(1, rows.getItemCount());
    }
}
