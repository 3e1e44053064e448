// Plain stand-in for the native audio codec library: no decoding. create() hands out a non-zero
// handle, decode() copies the input through as if it were PCM already (as much as fits in out).
package org.easydarwin.audio;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioCodec {

    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    /** Returns a handle for decode/close; never 0 (callers treat 0 as "not created"). */
    public int create(int codec, int sampleRate, int channels, int bitRate) {
        return NEXT_HANDLE.getAndIncrement();
    }

    /**
     * Copies in[offset, offset + length) to out and sets outLen[0] to the byte count copied.
     * Returns that count, or -1 (outLen[0] = 0) for an unknown handle or bad arguments.
     */
    public int decode(int handle, byte[] in, int offset, int length, byte[] out, int[] outLen) {
        if (handle <= 0 || in == null || out == null || outLen == null || outLen.length == 0
                || offset < 0 || length < 0 || offset + length > in.length) {
            if (outLen != null && outLen.length > 0) {
                outLen[0] = 0;
            }
            return -1;
        }
        int n = Math.min(length, out.length);
        System.arraycopy(in, offset, out, 0, n);
        outLen[0] = n;
        return n;
    }

    public void close(int handle) {
    }
}
