/*
 * Shared Robolectric set-up for the app's tests: each test gets the application, its default
 * preferences and a fresh ItemDAO. Helpers write recordings the way the recorder does and drive
 * the main looper until asynchronous work has settled. Subclasses call addRecording to seed rows,
 * recordingPath to find files, and waitFor or idle after any step that posts work.
 */
package com.zalvetro;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvetro.db.Item;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.manager.CallRecorderManager;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app as Robolectric runs it, with AsyncTasks run in line so that a
 * test sees their results once the main looper is idle. The one shared database and the recorder
 * singleton are let go after each test, so the next test starts on its own files, and the support
 * library's LocalBroadcastManager, a static that outlives a test with the receivers of screens it
 * never closed, is dropped before and after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected SharedPreferences preferences;
    protected ItemDAO itemDAO;

    @Before
    public void setUpApp() {
        dropLocalBroadcasts();
        // Tasks submitted to AsyncTask's executor run at once on the submitting thread instead of
        // a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        itemDAO = new ItemDAO(app);
    }

    @After
    public void releaseShared() {
        CallRecorderManager.getIntance(app).clear();
        itemDAO.close();
        dropLocalBroadcasts();
    }

    private static void dropLocalBroadcasts() {
        // Sets the private static field by reflection; with it null, the next getInstance builds a
        // new manager with no receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** A row of "item" and its file in the date folder, as the recorder leaves them. */
    protected Item addRecording(long datetime, String type, String phone, long store, String memoTitle) throws Exception {
        // The name follows the recorder's pattern: type "In" and phone "0911111111" give
        // yyyyMMddHHmmss_In_0911111111.amr, formatted in the default time zone.
        String fileName = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(datetime) + "_" + type + "_" + phone + ".amr";
        File file = new File(recordingPath(datetime, fileName));
        // Creates the date folder if it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Three bytes of content, which the cloud tests compare after an upload.
        out.write(new byte[]{1, 2, 3});
        out.close();
        Item item = new Item(0L, datetime, memoTitle, "", fileName, "00:00:03", phone, type, ".amr", 0, store);
        // The DAO returns the inserted item, whose id tests use to read the row back.
        return itemDAO.insert(app, item);
    }

    protected String recordingPath(long datetime, String fileName) {
        return StorePathUntil.getSetPath(app, preferences) + StringUntil.long2dateStr(datetime) + "/" + fileName;
    }

    /** Runs the main looper, and lets other threads post to it, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 100 rounds. Each advances the looper clock by 100 ms and sleeps 20 ms of
        // real time so background threads can post, about 2 s in all before the assertion fails.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
