/*
 * Puts three recordings in the trash can, opens the trash screen from MainActivity's menu, and
 * checks that restore, delete and the daily purge each change both the screen's adapter and the
 * database. Rows are shown newest first, so row 0 is restored first, and once it leaves, the
 * deleted one becomes row 0.
 */
package com.zalvetro.catrecorder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalvetro.AppTest;
import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.service.DailyTasksService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static com.zalvetro.catrecorder.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TrashcanActivityTest extends AppTest {

    private final long time = System.currentTimeMillis() - 600000;

    private Item trashed(long datetime, String phone, long store) throws Exception {
        Item item = addRecording(datetime, "In", phone, store, "");
        itemDAO.delete2Trashcan("item", item.getId());
        return item;
    }

    @Test
    public void restoresAndDeletesCheckedRowsAndReloadsAfterTheDailyPurge() throws Exception {
        // The three items are a minute apart, newest first: restored, then deleted, then expired.
        Item restored = trashed(time, "0911111111", 1);
        Item deleted = trashed(time - 60000, "0922222222", 0);
        Item expired = trashed(time - 120000, "0933333333", 0);
        // The expired item's trashcan row is stored again with a deletion time eight days back, by
        // deleting it and inserting it anew.
        Item old = itemDAO.getTrashItemByFilename("trashcan", expired.getFileName());
        old.setDeletedatetime(System.currentTimeMillis() - 8 * 86400000L);
        itemDAO.delete("trashcan", old.getId());
        itemDAO.insertTrashcan(old);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.action_trashcan);
        TrashcanActivity trashcan = next(main);
        RecyclerView recycler = (RecyclerView) trashcan.findViewById(R.id.recyclerView);
        MySectionAdapter rows = (MySectionAdapter) recycler.getAdapter();
        idle();
        assertEquals(3, rows.getItemCount());

        // Tapping the contact image selects the row for the menu action that follows.
        row(recycler, 0).findViewById(R.id.imagecontact).performClick();
        idle();
        shadowOf(trashcan).clickMenuItem(R.id.action_restore);
        idle();
        assertEquals(2, rows.getItemCount());
        // Restore puts the item back in store 1, and MainActivity's second list picks it up.
        assertEquals(1, itemDAO.getStoreItemByFilename(1, restored.getFileName()).getStore());
        assertEquals(1, list(main, 1).getItemCount());

        row(recycler, 0).findViewById(R.id.imagecontact).performClick();
        idle();
        shadowOf(trashcan).clickMenuItem(R.id.action_delete);
        assertEquals(1, rows.getItemCount());
        assertEquals(1, itemDAO.getTrashcanAll().size());
        // Deleting from the trash can drops the row and the recording file; only the expired row
        // is left.
        assertFalse(new File(recordingPath(deleted.getDatetime(), deleted.getFileName())).exists());

        Intent daily = shadowOf(app).getNextStartedService();
        // Started services come off a queue in order; the loop skips others until it reaches
        // DailyTasksService.
        while (!daily.getComponent().getClassName().equals(DailyTasksService.class.getName())) {
            daily = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(DailyTasksService.class, daily).create().startCommand(0, 1);
        idle();
        // The purge removes the row trashed eight days ago with its file, and the open screen
        // reloads to empty.
        assertEquals(0, rows.getItemCount());
        assertFalse(new File(recordingPath(expired.getDatetime(), expired.getFileName())).exists());
    }
}
