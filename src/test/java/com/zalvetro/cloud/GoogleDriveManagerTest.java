/*
 * Runs GoogleDriveManager's sync and delete against the Drive set up by CloudTest, read with
 * onDrive and written with putOnDrive, and checks which rows are uploaded, which Drive files
 * become rows and which broadcasts report failure. row saves a recording at a fixed time, then
 * sets its cloud state; the tests show 1 as waiting to upload and 2 as already synced.
 */
package com.zalvetro.cloud;

import com.zalvetro.CloudTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of what a sync moves, as the save in the detail screen (not all) and the screen's sync (all) run it. */
public class GoogleDriveManagerTest extends CloudTest {
    private static final long T = 1765800000000L;

    private Item row(long offset, long store, long cloud) throws Exception {
        // The phone number ends in the offset, so each row gets its own number and file name.
        Item item = addRecording(T + offset, "In", "091111111" + offset, store, "");
        item.setCloud(cloud);
        itemDAO.update("item", item);
        return item;
    }

    @Test
    public void syncOfNewSavesUploadsOnlyRowsNotYetSyncedAndDownloadsNothing() throws Exception {
        loggedIn(app.getString(R.string.google_drive));
        Item pending = row(1, 1, 1);
        Item synced = row(2, 1, 2);
        Item recent = row(3, 0, 1);
        new GoogleDriveManager(app).syncFileTask(false, false);
        // A file is added to the All folder after the first sync; a sync of new saves must not
        // download it.
        putOnDrive(onDrive("All").get(0).getProperty("id"), "20261201080000_Out_0933.amr", "");
        Item next = row(4, 1, 1);
        new GoogleDriveManager(app).syncFileTask(false, false);
        assertEquals(1, onDrive(pending.getFileName()).size());
        assertEquals(1, onDrive(next.getFileName()).size());
        assertTrue(onDrive(synced.getFileName()).isEmpty());
        assertTrue(onDrive(recent.getFileName()).isEmpty());
        // The three rows are pending, synced and next; none came from the Drive file.
        assertEquals(3, itemDAO.getAllStore(1L).size());
        assertNull(preferences.getString("prefence_last_cloud_update", null));
    }

    @Test
    public void fullSyncRestoresOnlyAudioThatIsNotTrashed() throws Exception {
        // The first full sync on an empty Drive creates the All folder the next lines write into.
        new GoogleDriveManager(app).syncFileTask(false, true);
        String all = onDrive("All").get(0).getProperty("id");
        putOnDrive(all, "20261201080000_Out_0933.amr", "just a title");
        putOnDrive(all, "20261201090000_Out_0944.amr", "", "trashed", "true");
        putOnDrive(all, "20261201100000_Out_0955.txt", "", "mimeType", "text/plain");
        // Of the four files only the two audio ones come back: the trashed one and the text/plain
        // one are skipped, and a null title is stored as an empty memo.
        putOnDrive(all, "20261201070000_In_0922.amr", null);
        new GoogleDriveManager(app).syncFileTask(false, true);
        List<Item> rows = itemDAO.getAllStore(1L);
        assertEquals(2, rows.size());
        // Rows come back newest first; phone and type are read from the file name.
        assertEquals("20261201070000_In_0922.amr", rows.get(1).getFileName());
        assertEquals("", rows.get(1).getMemoTitle());
        assertEquals("20261201080000_Out_0933.amr", rows.get(0).getFileName());
        assertEquals("0933", rows.get(0).getPhone());
        assertEquals("Out", rows.get(0).getType());
        assertEquals("just a title", rows.get(0).getMemoTitle());
        assertEquals("", rows.get(0).getMemoContent());
    }

    @Test
    public void driveFailureReportsFailureAndLeavesRows() throws Exception {
        // With drive.root set to a plain file every Drive call fails, so the sync and the delete
        // each broadcast their failure, in that order.
        System.setProperty("drive.root", drive.newFile().getPath());
        Item synced = row(1, 1, 2);
        List<String> heard = listen(Constant.ACTION_SYNC_FAILED, Constant.ACTION_SYNC_DELETE_FAILED);
        GoogleDriveManager manager = new GoogleDriveManager(app);
        manager.syncFileTask(false, true);
        manager.deleteFileTask(new Item[]{synced});
        idle();
        assertEquals(Arrays.asList(Constant.ACTION_SYNC_FAILED, Constant.ACTION_SYNC_DELETE_FAILED), heard);
        // The row keeps cloud 2 and is not moved to the trash can.
        assertEquals(2, itemDAO.get("item", synced.getId()).getCloud());
        assertTrue(itemDAO.getTrashcanAll().isEmpty());
    }

    @Test
    public void failedFolderCreationReportsFailure() throws Exception {
        // The Drive reads but cannot write: a new resource's path would pass the system's limit.
        String deep = drive.getRoot().getPath();
        // Adds a slash and up to 200 characters per round until the path reaches 4059; from a
        // 59-character root, 19 full rounds reach 3878 and the last adds "/" plus 181, ending at
        // 4060.
        while (deep.length() < 4059) {
            deep += "/" + "d".repeat(Math.min(200, 4059 - deep.length()));
        }
        System.setProperty("drive.root", deep);
        List<String> heard = listen(Constant.ACTION_SYNC_FAILED);
        new GoogleDriveManager(app).syncFileTask(false, true);
        idle();
        assertEquals(Arrays.asList(Constant.ACTION_SYNC_FAILED), heard);
    }
}
