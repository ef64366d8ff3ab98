/*
 * Records one call as WAV from a scripted microphone and checks the file byte for byte: a 44-byte
 * RIFF header, then exactly the PCM the recorder read.
 */
package com.zalvetro.audiountils;

import android.telephony.TelephonyManager;

import com.zalvetro.CallTest;
import com.zalvetro.db.Item;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AudioMeterThreadTest extends CallTest {

    @Test
    public void wavCallIsARiffFileOfThePcmRead() throws Exception {
        // Turns smart voice detection off and sets file type "2", which this test expects to give
        // .wav.
        preferences.edit().putBoolean("prefence_smart_identify_voice", false).putString("prefence_file_type", "2").commit();
        final AtomicInteger read = new AtomicInteger();
        // Byte k of the call is (byte) k; 20000 bytes in all, then silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Returns what is left of the 20000 bytes: reads of 4096 get 4096 four times, then
                // 3616, then 0.
                int count = Math.min(size, 20000 - read.get());
                for (int i = 0; i < count; i++) {
                    // Values continue from the running total, so byte k of the stream is (byte) k
                    // whatever the read sizes.
                    data[offset + i] = (byte) (read.get() + i);
                }
                read.addAndGet(count);
                return count;
            }
        });
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0911000111");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Hangs up only after the whole source has been read, since later reads return nothing.
        waitFor(() -> read.get() == 20000);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        Item row = recent().get(0);
        assertEquals(".wav", row.getExtension());
        // Only one date folder exists under the storage path.
        assertArrayEquals(new String[]{StringUntil.long2dateStr(row.getDatetime())},
                new File(StorePathUntil.getSetPath(app, preferences)).list());
        byte[] wav = Files.readAllBytes(new File(recordingPath(row.getDatetime(), row.getFileName())).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size leaves out the first 8 bytes: 20044 - 8 = 20036.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // Audio format 1 is PCM.
        assertEquals(1, header.getShort(20));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(20000, header.getInt(40));
        // 44 header bytes plus 20000 data bytes.
        assertEquals(20044, wav.length);
        for (int k = 0; k < 20000; k++) {
            assertEquals((byte) k, wav[44 + k]);
        }
    }
}
