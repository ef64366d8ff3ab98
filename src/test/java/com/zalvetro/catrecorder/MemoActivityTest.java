/*
 * Walks from the main list into a row's detail screen and on to its memo editor, building each
 * screen from the intent the previous one started, as the system would. The row is saved first so
 * that it sits in tab 1; after the memo is saved, both the still-open detail screen and that tab
 * must show the new title without being reopened.
 */
package com.zalvetro.catrecorder;

import android.widget.EditText;

import com.zalvetro.AppTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.zalvetro.catrecorder.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MemoActivityTest extends AppTest {

    @Test
    public void memoOfARowSavedOnItsDetailShowsInTheDetailAndTheSavedList() throws Exception {
        Item item = addRecording(System.currentTimeMillis() - 600000, "In", "0911111111", 0, "Old");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        row(recycler(main, 0), 0).performClick();
        idle();
        DetailActivity detail = next(main);
        // Entry 1 saves the row to store 1; idle lets both tabs reload before the memo is edited.
        tap(detail, 1);
        idle();
        tap(detail, 2);
        MemoActivity memo = next(detail);

        EditText title = (EditText) memo.findViewById(R.id.editText1);
        EditText content = (EditText) memo.findViewById(R.id.editText2);
        assertEquals("Old", title.getText().toString());
        title.setText("Boss");
        content.setText("call back");
        shadowOf(memo).clickMenuItem(R.id.action_save);
        idle();

        assertTrue(memo.isFinishing());
        Item saved = itemDAO.get("item", item.getId());
        assertEquals("Boss", saved.getMemoTitle());
        assertEquals("call back", saved.getMemoContent());
        assertEquals("Boss", text(detail.getWindow().getDecorView(), R.id.textView4));
        assertEquals("Boss", text(row(recycler(main, 1), 0), R.id.mark));
    }
}
