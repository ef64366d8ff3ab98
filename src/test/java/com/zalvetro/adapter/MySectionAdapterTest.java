/*
 * Checks the trashcan screen's adapter when trash rows are copies of a recording still saved in
 * the item table. Restoring all and deleting all with files must both leave exactly the saved row
 * and its file.
 */
package com.zalvetro.adapter;

import android.os.Handler;

import com.zalvetro.AppTest;
import com.zalvetro.db.Item;
import com.zalvetro.manager.MergeDataManager;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

public class MySectionAdapterTest extends AppTest {

    private MySectionAdapter trashcanWithAllChecked() {
        MySectionAdapter adapter = new MySectionAdapter(app, new Handler(), MyItemHolder.CHECK_TYPE);
        adapter.setDataSource(MergeDataManager.merageData(app, preferences, itemDAO.getTrashcanAll()));
        // Every row is checked so the bulk actions act on all of them.
        adapter.selectAllRows();
        return adapter;
    }

    @Test
    public void trashCopiesOfASavedRecordingNeitherDuplicateNorDeleteIt() throws Exception {
        Item saved = addRecording(System.currentTimeMillis() - 60000, "In", "0911111111", 1, "");
        Item copy = itemDAO.get("item", saved.getId());
        // The copy gets store 0, while the saved row keeps 1.
        copy.setStore(0);
        itemDAO.insertTrashcan(copy);
        trashcanWithAllChecked().restoreAllCheck(itemDAO);
        assertEquals(1, itemDAO.getAll().size());
        assertTrue(itemDAO.getTrashcanAll().isEmpty());

        itemDAO.insertTrashcan(copy);
        MySectionAdapter adapter = trashcanWithAllChecked();
        adapter.deleteAllCheckAndFiles(itemDAO);
        assertEquals(0, adapter.getItemCount());
        assertTrue(itemDAO.getTrashcanAll().isEmpty());
        // The file is shared with the saved row, so deleting the trash copy must keep it.
        assertTrue(new File(recordingPath(saved.getDatetime(), saved.getFileName())).exists());
    }
}
