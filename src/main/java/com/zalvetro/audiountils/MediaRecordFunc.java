package com.zalvetro.audiountils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records AMR or 3GP through MediaRecorder. One instance serves the whole app.
 */
public class MediaRecordFunc {
    private static final String TAG = "MediaRecordFunc";
    private static MediaRecordFunc instance;

    private MediaRecorder mediaRecorder;
    private int voiceSource = MediaRecorder.AudioSource.VOICE_CALL;
    private int format = MediaRecorder.OutputFormat.AMR_NB;
    private String outputFile;

    public static synchronized MediaRecordFunc getInstance() {
        if (instance == null) {
            instance = new MediaRecordFunc();
        }
        return instance;
    }

    public void setVoiceSource(int voiceSource) {
        this.voiceSource = voiceSource;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * A MediaRecorder.OutputFormat value.
     */
    public void setFormat(int format) {
        this.format = format;
    }

    /**
     * Throws when the recorder cannot be set up or started with this source and format.
     */
    public void startRecordAndFile() throws IOException {
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(voiceSource);
            mediaRecorder.setOutputFormat(format);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(outputFile);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "MediaRecorder not started: " + e);
            mediaRecorder.release();
            mediaRecorder = null;
            throw e;
        }
    }

    public void stopRecordAndFile() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }
}
