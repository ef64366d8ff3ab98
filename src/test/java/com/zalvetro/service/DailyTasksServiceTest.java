/*
 * Checks that DailyTasksService purges the trash can. Rows moved there seven days ago or more are
 * removed along with their recording files, and younger rows stay. A second start on the same day
 * purges nothing more.
 */
package com.zalvetro.service;

import com.zalvetro.AppTest;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.*;

public class DailyTasksServiceTest extends AppTest {
    private static final long DAY = 86400000L;
    /**
     * Read once, so every deletion time in a test counts back from the same instant.
     */
    private final long now = System.currentTimeMillis();

    /** A recording moved to the trash can `ago` ms before now. */
    private Item trashed(String phone, long ago) throws Exception {
        // The call is dated one minute before its deletion time.
        Item item = addRecording(now - ago - 60000, "In", phone, 0, "");
        // The row leaves the item table, then comes back as a trash row with its deletion time.
        // The returned item carries the id used to look it up there.
        itemDAO.delete("item", item.getId());
        item.setDeletedatetime(now - ago);
        return itemDAO.insertTrashcan(item);
    }

    private boolean kept(Item item) {
        return itemDAO.getTrashItem("trashcan", item.getId()) != null
                && new File(recordingPath(item.getDatetime(), item.getFileName())).exists();
    }

    @Test
    public void purgesTrashOfCountdownDaysWithItsFilesOnceADay() throws Exception {
        Item expired = trashed("0911111111", 7 * DAY);
        // An hour short of seven days, so this row must survive the first run.
        Item young = trashed("0922222222", 7 * DAY - 3600000L);
        Robolectric.buildService(DailyTasksService.class).create().startCommand(0, 1);
        assertNull(itemDAO.getTrashItem("trashcan", expired.getId()));
        assertFalse(new File(recordingPath(expired.getDatetime(), expired.getFileName())).exists());
        assertTrue(kept(young));

        // This row is older than the purged one, yet it is kept. It is added after the first run,
        // so only the "once a day" rule explains why the second start leaves it.
        Item later = trashed("0933333333", 8 * DAY);
        Robolectric.buildService(DailyTasksService.class).create().startCommand(0, 2);
        assertTrue(kept(later));
    }
}
