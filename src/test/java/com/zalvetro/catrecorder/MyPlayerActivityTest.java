/*
 * Robolectric tests of the audio player, started with the exact intent that the detail screen's
 * play entry produces. ShadowMediaPlayer is told beforehand what each data source yields, either a
 * length for a present file or an exception for a deleted one. run advances the main looper in
 * virtual time, which moves both the shadow player's position and the player's periodic seek bar
 * updates.
 */
package com.zalvetro.catrecorder;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.zalvetro.AppTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static com.zalvetro.catrecorder.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyPlayerActivityTest extends AppTest {

    /** The player as the detail screen's "play" entry starts it. */
    private ActivityController<MyPlayerActivity> play(Item item) throws Exception {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("table", "item").putExtra("id", item.getId());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        tap(detail, 0);
        // The player is built from the intent the detail screen started, so its extras are the
        // ones a real tap sends.
        return Robolectric.buildActivity(MyPlayerActivity.class, started(detail)).setup();
    }

    private int button(MyPlayerActivity player) {
        // The play or pause state shows only as the resource the button's background was made
        // from.
        return shadowOf(player.findViewById(R.id.imageButton1).getBackground()).getCreatedFromResId();
    }

    private void run(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsAtOnceTogglesAndTheSeekBarFollowsAndSeeks() throws Exception {
        long time = System.currentTimeMillis() - 600000;
        Item item = addRecording(time, "In", "0911111111", 0, "");
        String path = recordingPath(time, item.getFileName());
        // A length of 65000 ms; the seek bar max of 65 shows that the bar counts whole seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ActivityController<MyPlayerActivity> controller = play(item);
        MyPlayerActivity player = controller.get();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar1);

        // The pause icon right after setup means playback started without a tap.
        assertEquals(android.R.drawable.ic_media_pause, button(player));
        assertEquals(65, seekBar.getMax());
        // 3200 ms of play is 3 whole seconds on both the seek bar and the time text.
        run(3200);
        assertEquals(3, seekBar.getProgress());
        assertEquals("00:00:03", text(player.getWindow().getDecorView(), R.id.textView1));

        player.findViewById(R.id.imageButton1).performClick();
        assertEquals(android.R.drawable.ic_media_play, button(player));
        // While paused, two more seconds leave the position at 3.
        run(2000);
        assertEquals(3, seekBar.getProgress());

        seekBar.setProgress(40);
        // Releasing the seek bar at 40 seeks there; after resuming, 1700 ms more gives 41 seconds.
        player.onStopTrackingTouch(seekBar);
        player.findViewById(R.id.imageButton1).performClick();
        run(1700);
        assertEquals(41, seekBar.getProgress());

        shadowOf(player).clickMenuItem(R.id.action_ex_player);
        // The external player entry starts a chooser whose inner intent views the file as audio.
        Intent view = started(player).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(path)), view.getData());
        assertEquals("audio/*", view.getType());

        controller.pause().stop().destroy();
        run(1000);
        // Nothing left scheduled after destroy shows that the periodic update stopped along with
        // the screen.
        assertEquals(Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aMissingFileShowsFileLost() throws Exception {
        long time = System.currentTimeMillis() - 600000;
        Item item = addRecording(time, "In", "0911111111", 0, "");
        String path = recordingPath(time, item.getFileName());
        // Deleted before the player opens, so setting the source fails.
        new File(path).delete();
        // A phone's player refuses the missing file and then gives 0 as its length; Robolectric's
        // needs a source of length 0 for that.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("No such file"));
        DataSource none = DataSource.toDataSource("none");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        // A phone's player takes no calls out of its states: this one is told to fail on them.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.doSetDataSource(none);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        ActivityController<MyPlayerActivity> controller = play(item);
        // The failure shows the File lost toast as the screen opens.
        assertEquals("File lost", ShadowToast.getTextOfLatestToast());
        MyPlayerActivity player = controller.get();
        // Pressing play, seeking and closing must make no call that the player's state forbids, or
        // the ASSERT behaviour fails the test.
        player.findViewById(R.id.imageButton1).performClick();
        player.onStopTrackingTouch((SeekBar) player.findViewById(R.id.seekBar1));
        controller.pause().stop().destroy();
    }
}
