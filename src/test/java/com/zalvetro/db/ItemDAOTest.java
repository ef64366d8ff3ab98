/*
 * Checks that saving recordings past the temp box limit drops the oldest store-0 rows with their
 * files, while a store-1 row is kept even though it is older than all of them.
 */
package com.zalvetro.db;

import com.zalvetro.AppTest;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

public class ItemDAOTest extends AppTest {

    @Test
    public void list0PastTheLimitLosesItsOldestRowsAndTheirFiles() throws Exception {
        preferences.edit().putString(Constant.PREFENCE_FILE_TEMP_LIMIT, "0").commit(); // 5 rows
        long start = System.currentTimeMillis() - 10 * 86400000L;
        Item saved = addRecording(start - 86400000L, "In", "0900000000", 1, "");
        Item[] items = new Item[7];
        for (int i = 0; i < items.length; i++) {
            items[i] = addRecording(start + i * 86400000L, "In", "091111111" + i, 0, "");
        }
        assertEquals(5, itemDAO.getCount(0));
        for (int i = 0; i < items.length; i++) {
            // Items are a day apart, so with seven added and room for five, items 0 and 1, the
            // oldest, are gone.
            assertEquals(i >= 2, itemDAO.get("item", items[i].getId()) != null);
            assertEquals(i >= 2, new File(recordingPath(items[i].getDatetime(), items[i].getFileName())).exists());
        }
        assertNotNull(itemDAO.get("item", saved.getId()));
        assertTrue(new File(recordingPath(saved.getDatetime(), saved.getFileName())).exists());
    }
}
