/*
 * Pairs a FrameRender with a long code in two public, mutable fields.
 */
package com.tl.bean;

import com.vonchenchen.android_video_demos.codec.FrameRender;

public class PlayObject {
    public FrameRender frameRender;
    public long code;

    public PlayObject(FrameRender frameRender,long code) {
        this.frameRender = frameRender;
        this.code = code;
    }
}
