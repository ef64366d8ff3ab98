/*
 * Checks how CallRecorderManager picks an audio source and format, what it stores and when it
 * warns, by replacing MediaRecorder with PickyMediaRecorder, whose start fails for chosen sources
 * and logs every attempt, and in some tests AudioRecord with NoAudioRecord. incomingCall, recent
 * and posted come from CallTest. The shadow's fields are static and shared by every test, so
 * resetRecorder clears them before each one.
 */
package com.zalvetro.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zalvetro.CallTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.untils.NotiUntil;
import com.zalvetro.untils.StorePathUntil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.media.MediaRecorder.AudioSource.MIC;
import static android.media.MediaRecorder.AudioSource.VOICE_CALL;
import static android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
import static android.media.MediaRecorder.OutputFormat.AMR_NB;
import static android.media.MediaRecorder.OutputFormat.THREE_GPP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(shadows = CallRecorderManagerTest.PickyMediaRecorder.class)
public class CallRecorderManagerTest extends CallTest {

    /** MediaRecorder that will not start with the sources listed; notes each start as "source/format". */
    @Implements(MediaRecorder.class)
    public static class PickyMediaRecorder extends ShadowMediaRecorder {
        /**
         * Audio sources whose start throws; each test fills it.
         */
        static final Set<Integer> failing = new HashSet<>();
        /**
         * One "source/format" entry per start attempt, failed ones included, in order.
         */
        static final List<String> starts = new ArrayList<>();
        static boolean stopFails;

        @Implementation
        @Override
        protected void start() {
            // Logged before the failure check, so failed attempts are counted too.
            starts.add(getAudioSource() + "/" + getOutputFormat());
            if (failing.contains(getAudioSource())) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            if (stopFails) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }

    /** AudioRecord that gets no buffer size with any source. */
    @Implements(AudioRecord.class)
    public static class NoAudioRecord {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // Every buffer-size query fails, so no AudioRecord can be set up in tests that use
            // this shadow.
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @Before
    public void resetRecorder() {
        PickyMediaRecorder.failing.clear();
        PickyMediaRecorder.starts.clear();
        PickyMediaRecorder.stopFails = false;
    }

    private void choose(String fileType, String voiceSource) {
        preferences.edit().putString("prefence_file_type", fileType).putString("prefence_voice_resouce", voiceSource).commit();
    }

    private String[] storedFiles() {
        File[] folders = new File(StorePathUntil.getSetPath(app, preferences)).listFiles();
        List<String> names = new ArrayList<>();
        // Recordings sit one level down, in folders under the set path; a missing set path gives
        // no names.
        for (File folder : folders == null ? new File[0] : folders) {
            names.addAll(Arrays.asList(folder.list()));
        }
        return names.toArray(new String[0]);
    }

    @Test
    public void withoutSmartIdentifyTheChosenFormatIsTriedOnce() {
        preferences.edit().putBoolean("prefence_smart_identify_voice", false).commit();
        choose("1", "1");
        incomingCall("0911000111");
        Item row = recent().get(0);
        assertEquals(".3gp", row.getExtension());
        assertArrayEquals(new String[]{row.getFileName()}, storedFiles());
        // With smart identify off, voice source "1" and file type "1" give a single MIC start in
        // 3GPP and a .3gp file.
        assertEquals(Arrays.asList(MIC + "/" + THREE_GPP), PickyMediaRecorder.starts);

        PickyMediaRecorder.failing.add(MIC);
        incomingCall("0922000222");
        // When MIC fails there is exactly one more attempt and no other source is tried: no new
        // row, no new file, and a not-supported warning.
        assertEquals(1, recent().size());
        assertArrayEquals(new String[]{row.getFileName()}, storedFiles());
        assertEquals(2, PickyMediaRecorder.starts.size());
        assertEquals(app.getString(R.string.dialog_not_support_device), posted(NotiUntil.WARNING));
    }

    @Test
    @Config(shadows = NoAudioRecord.class)
    public void smartIdentifyMovesOnUntilARecorderStartsAndKeepsIt() {
        choose("2", "3");
        PickyMediaRecorder.failing.addAll(Arrays.asList(VOICE_CALL, VOICE_COMMUNICATION));
        incomingCall("0911000111");

        // With smart identify on and no AudioRecord, the chosen file type "2" is not used: each
        // source is tried in AMR_NB, VOICE_CALL, then VOICE_COMMUNICATION, then MIC.
        assertEquals(Arrays.asList(VOICE_CALL + "/" + AMR_NB, VOICE_COMMUNICATION + "/" + AMR_NB, MIC + "/" + AMR_NB),
                PickyMediaRecorder.starts);
        Item row = recent().get(0);
        assertEquals(".amr", row.getExtension());
        assertArrayEquals(new String[]{row.getFileName()}, storedFiles());
        // The pair that started is stored, "0" and "1", so later calls begin with it.
        assertEquals("0", preferences.getString("prefence_file_type", null));
        assertEquals("1", preferences.getString("prefence_voice_resouce", null));
    }

    @Test
    @Config(shadows = NoAudioRecord.class)
    public void whenNothingStartsTheUsersChoicesComeBackWithTheWarning() {
        choose("1", "3");
        PickyMediaRecorder.failing.addAll(Arrays.asList(VOICE_CALL, VOICE_COMMUNICATION, MIC));
        incomingCall("0911000111");

        assertEquals(3, PickyMediaRecorder.starts.size());
        assertTrue(recent().isEmpty());
        assertEquals(0, storedFiles().length);
        // When every source fails, the user's own choices are written back rather than the last
        // pair tried, and nothing is recorded.
        assertEquals("1", preferences.getString("prefence_file_type", null));
        assertEquals("3", preferences.getString("prefence_voice_resouce", null));
        assertEquals(app.getString(R.string.dialog_not_support_device), posted(NotiUntil.WARNING));
    }

    @Test
    public void aCallGivesTheAudioModeBackAndAFailedStopLetsTheNextCallRecord() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        incomingCall("0911000111");
        // Once the call ends, the audio mode is back to normal.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        CallRecorderManager manager = CallRecorderManager.getIntance(app);
        // Starts and stops outside a call with a stop that throws, to check that the manager's
        // state still lets the next call record.
        manager.setInit("20240101120000_In_0922000222");
        manager.start();
        PickyMediaRecorder.stopFails = true;
        manager.stop();
        PickyMediaRecorder.stopFails = false;
        incomingCall("0933000333");
        // The next call still saves exactly one store-0 row for its number.
        assertEquals(1, itemDAO.getAllStoreByPhone(0, "0933000333").size());
    }
}
