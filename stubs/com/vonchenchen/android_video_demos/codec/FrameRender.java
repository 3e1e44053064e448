// Plain stand-in for the native H.264 decoder/renderer: nothing is decoded or drawn.
// decodeStream() only takes the frames (counts them, keeps the last one and its Surface, readable
// through the getters below); decode_image() writes a small plain JPEG at the given path.
package com.vonchenchen.android_video_demos.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class FrameRender {

    private static final String TAG = "FrameRender";
    private static final AtomicLong NEXT_CODEC = new AtomicLong(1);

    private int mFrameCount;
    private byte[] mLastFrame;
    private Surface mLastSurface;
    private boolean mReleased;

    /** Returns the handle passed back to the other calls; never 0. */
    public long get_codec() {
        return NEXT_CODEC.getAndIncrement();
    }

    public synchronized void decodeStream(byte[] data, int length, long codec, Surface surface) {
        if (data == null || length <= 0) {
            return;
        }
        mFrameCount++;
        mLastFrame = Arrays.copyOf(data, Math.min(length, data.length));
        mLastSurface = surface;
    }

    /** Writes a 64x48 grey JPEG at jpegPath (the frame bytes are not decoded). */
    public void decode_image(byte[] data, int length, long codec, String jpegPath) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(jpegPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "decode_image " + jpegPath, e);
        } finally {
            bitmap.recycle();
        }
    }

    public synchronized void release(long codec) {
        mReleased = true;
    }

    /** Stand-in only: frames given to decodeStream so far. */
    public synchronized int getFrameCount() {
        return mFrameCount;
    }

    /** Stand-in only: a copy of the last frame given to decodeStream, or null. */
    public synchronized byte[] getLastFrame() {
        return mLastFrame;
    }

    /** Stand-in only: the Surface of the last decodeStream call, or null. */
    public synchronized Surface getLastSurface() {
        return mLastSurface;
    }

    /** Stand-in only: whether release() has been called. */
    public synchronized boolean isReleased() {
        return mReleased;
    }
}
