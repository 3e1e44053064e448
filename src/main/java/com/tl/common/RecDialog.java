/*
 * Each press goes to the VoiceTouchListener, which calls setVoice; mRecordThread being non-null is
 * the whole talking state, and updateView mirrors it in the icon and label. The thread reads
 * 320-sample frames from the microphone, turns each into A-law bytes through encodeALaw and
 * linearToALaw, and hands them to ReadVoiceImpl.send. stopRecord only clears the thread's flag, so
 * the thread ends after its current read and releases the recorder itself.
 */
package com.tl.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.tl.R;

/**
 * Push-to-talk dialog. Touches on its talk button go to the listener, which answers with
 * setVoice; while talking, the microphone is sent through the voice connection. Closing the
 * dialog stops the microphone and calls listener.dismiss().
 */
public class RecDialog extends Dialog {
    private static final int SAMPLE_RATE = 8000;
    /**
     * Samples per sent frame: 40 ms at 8 kHz, one A-law byte each.
     */
    private static final int FRAME_SAMPLES = 320;

    private VoiceTouchListener mVoiceTouchListener;
    private ImageView ivVoice;
    private TextView tvVoice;
    /**
     * Non-null only while talking; a setVoice(true) while it is set starts nothing new.
     */
    private RecordThread mRecordThread;

    public RecDialog(Context context, VoiceTouchListener voiceTouchListener) {
        super(context);
        this.mVoiceTouchListener = voiceTouchListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rec);
        ivVoice = (ImageView) findViewById(R.id.iv_voice);
        tvVoice = (TextView) findViewById(R.id.tv_voice);
        ivVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener's return value decides whether the touch is consumed.
                return mVoiceTouchListener.onTouch(v, event);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Recording is stopped before the listener hears of the dismiss, so the listener
                // never sees talking still on.
                stopRecord();
                mVoiceTouchListener.dismiss();
            }
        });
        // Views exist only from here on, so a setVoice made before the dialog was shown is
        // reflected now.
        updateView();
    }

    /**
     * true starts sending the microphone through reader (nothing starts without one); false
     * stops it.
     */
    public void setVoice(boolean isVoice, ReadVoiceImpl reader) {
        if (isVoice) {
            // A null reader leaves the state idle, and the view keeps showing Hold to talk.
            if (mRecordThread == null && reader != null) {
                mRecordThread = new RecordThread(reader);
                mRecordThread.start();
            }
        } else {
            stopRecord();
        }
        updateView();
    }

    private void stopRecord() {
        if (mRecordThread != null) {
            mRecordThread.isRecording = false;
            mRecordThread = null;
        }
    }

    private void updateView() {
        // Before onCreate the views are not yet found; onCreate calls this again once they are.
        if (ivVoice == null) {
            return;
        }
        boolean isRecording = mRecordThread != null;
        ivVoice.setImageResource(isRecording ? R.drawable.control_btn_p : R.drawable.control_btn);
        tvVoice.setText(isRecording ? "Talking..." : "Hold to talk");
    }

    /**
     * Captures 8 kHz mono 16-bit audio and sends it a frame at a time until stopped.
     */
    private static class RecordThread extends Thread {
        /**
         * Written by the UI thread in stopRecord and read by the loop, hence volatile; nothing
         * sets it back to true.
         */
        volatile boolean isRecording = true;
        private final ReadVoiceImpl reader;

        RecordThread(ReadVoiceImpl reader) {
            this.reader = reader;
        }

        @Override
        public void run() {
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least 2560 bytes, four frames of 320 16-bit samples, or more if the
            // device asks for more.
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, FRAME_SAMPLES * 2 * 4));
            try {
                // Not initialised means no microphone or no permission.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    LogUtils.e("voice record not initialized");
                    return;
                }
                audioRecord.startRecording();
                short[] pcm = new short[FRAME_SAMPLES];
                while (isRecording) {
                    // Blocks until up to 320 samples arrive; a negative value is an error code,
                    // and zero just loops again.
                    int read = audioRecord.read(pcm, 0, FRAME_SAMPLES);
                    if (read < 0) {
                        LogUtils.e("voice record err=" + read);
                        break;
                    }
                    if (read > 0) {
                        reader.send(encodeALaw(pcm, read));
                    }
                }
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return and a read error.
                audioRecord.release();
            }
        }
    }

    /**
     * G.711 A-law, one byte per 16-bit sample.
     */
    private static byte[] encodeALaw(short[] pcm, int count) {
        // count can be below pcm.length after a short read; only that many samples are encoded.
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            out[i] = linearToALaw(pcm[i]);
        }
        return out;
    }

    private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private static byte linearToALaw(int pcm) {
        int mask;
        // Drops the low 3 bits; negatives are folded with -pcm - 1 and the other mask, so -8
        // becomes -1, then 0, segment 0, giving 0x55.
        pcm = pcm >> 3;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        // Finds the first segment whose bound holds the value; for 1000, 125 passes 0x1F and 0x3F
        // and stops at 0x7F, so seg is 2.
        while (seg < 8 && pcm > SEG_END[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        // Segments 0 and 1 shift by one, higher ones by seg; for 1000, 32 | (125 >> 2 & 0x0F) is
        // 0x2F, and 0x2F ^ 0xD5 is 0xFA.
        aval |= (seg < 2 ? pcm >> 1 : pcm >> seg) & 0x0F;
        return (byte) (aval ^ mask);
    }
}
