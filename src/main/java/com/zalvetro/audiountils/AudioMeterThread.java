package com.zalvetro.audiountils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records 16-bit mono PCM through AudioRecord on its own thread into a raw file beside the
 * recordings, and on stop writes it out as a WAV file. One instance serves the whole app.
 */
public class AudioMeterThread {
    private static final String TAG = "AudioMeterThread";
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static AudioMeterThread instance;

    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean isRecording = false;
    private int voiceSource;
    private File tempFile;
    private String outputFile;

    public static synchronized AudioMeterThread getInstance() {
        if (instance == null) {
            instance = new AudioMeterThread();
        }
        return instance;
    }

    public void setVoiceSource(int voiceSource) {
        this.voiceSource = voiceSource;
    }

    /**
     * dir holds the raw file while recording; path is the WAV file.
     */
    public void setOutputFile(String dir, String path) {
        this.tempFile = new File(dir, "record_temp.raw");
        this.outputFile = path;
    }

    /**
     * Throws when AudioRecord cannot be set up or started with this source.
     */
    public void startRecording() throws IOException {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (bufferSize <= 0) {
            throw new IllegalStateException("AudioRecord buffer size: " + bufferSize);
        }
        audioRecord = new AudioRecord(voiceSource, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            release();
            throw new IllegalStateException("AudioRecord not initialized, source " + voiceSource);
        }
        audioRecord.startRecording();
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            release();
            throw new IllegalStateException("AudioRecord not recording, source " + voiceSource);
        }

        final OutputStream out = new FileOutputStream(tempFile);
        final byte[] buffer = new byte[bufferSize];
        isRecording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRecording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Raw file not written: " + e);
                }
            }
        });
        thread.start();
    }

    public void stopRecording() throws IOException, InterruptedException {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        thread.join();
        audioRecord.stop();
        release();
        writeWav(tempFile, new File(outputFile));
        tempFile.delete();
    }

    private void release() {
        audioRecord.release();
        audioRecord = null;
    }

    private static void writeWav(File raw, File wav) throws IOException {
        long dataLength = raw.length();
        int byteRate = SAMPLE_RATE * 2;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(wav));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) 2)); // block align
        out.writeShort(Short.reverseBytes((short) 16)); // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
        InputStream in = new FileInputStream(raw);
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        out.close();
    }
}
