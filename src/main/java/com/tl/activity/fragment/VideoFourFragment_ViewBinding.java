/*
 * Connects a VideoFourFragment to its inflated views. The constructor finds two LinearLayouts and
 * five groups of four views: play surfaces, progress bars, two sets of frame layouts and number
 * text views. It stores each group as a list in the order 1 to 4, so the same index in every list
 * belongs to the same video slot. It also reads two dimension resources as whole pixels. unbind
 * may run only once: it clears target first, so a second call throws IllegalStateException.
 */
package com.tl.activity.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.activity.PlaySurfaceView;

public class VideoFourFragment_ViewBinding implements Unbinder {
  private VideoFourFragment target;

  /**
   * Every lookup is required: a missing id or a view of another type makes the constructor throw,
   * with the field description in the message.
   */
  @UiThread
  public VideoFourFragment_ViewBinding(VideoFourFragment target, View source) {
    this.target = target;

    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    target.ll_video2 = Utils.findRequiredViewAsType(source, R.id.ll_video2, "field 'll_video2'", LinearLayout.class);
    // Slot 1 is index 0: videoPlay1 through videoPlay4 fill indices 0 to 3, matching pbVideo,
    // fl_video, fr_suf and TvNumber in the lists below.
    target.mPlaySurfaceViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.videoPlay1, "field 'mPlaySurfaceViews'", PlaySurfaceView.class),
        Utils.findRequiredViewAsType(source, R.id.videoPlay2, "field 'mPlaySurfaceViews'", PlaySurfaceView.class),
        Utils.findRequiredViewAsType(source, R.id.videoPlay3, "field 'mPlaySurfaceViews'", PlaySurfaceView.class),
        Utils.findRequiredViewAsType(source, R.id.videoPlay4, "field 'mPlaySurfaceViews'", PlaySurfaceView.class));
    target.mProgressBars = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.pbVideo1, "field 'mProgressBars'", ProgressBar.class),
        Utils.findRequiredViewAsType(source, R.id.pbVideo2, "field 'mProgressBars'", ProgressBar.class),
        Utils.findRequiredViewAsType(source, R.id.pbVideo3, "field 'mProgressBars'", ProgressBar.class),
        Utils.findRequiredViewAsType(source, R.id.pbVideo4, "field 'mProgressBars'", ProgressBar.class));
    target.fl_videos = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fl_video1, "field 'fl_videos'", FrameLayout.class),
        Utils.findRequiredViewAsType(source, R.id.fl_video2, "field 'fl_videos'", FrameLayout.class),
        Utils.findRequiredViewAsType(source, R.id.fl_video3, "field 'fl_videos'", FrameLayout.class),
        Utils.findRequiredViewAsType(source, R.id.fl_video4, "field 'fl_videos'", FrameLayout.class));
    target.fr_sufs = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fr_suf1, "field 'fr_sufs'", FrameLayout.class),
        Utils.findRequiredViewAsType(source, R.id.fr_suf2, "field 'fr_sufs'", FrameLayout.class),
        Utils.findRequiredViewAsType(source, R.id.fr_suf3, "field 'fr_sufs'", FrameLayout.class),
        Utils.findRequiredViewAsType(source, R.id.fr_suf4, "field 'fr_sufs'", FrameLayout.class));
    target.TvNumbers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.TvNumber1, "field 'TvNumbers'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.TvNumber2, "field 'TvNumbers'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.TvNumber3, "field 'TvNumbers'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.TvNumber4, "field 'TvNumbers'", TextView.class));

    // getDimensionPixelSize converts each dimension for the current display into integer pixels;
    // videoHeight and videoHeight_l receive the two values.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.videoHeight = res.getDimensionPixelSize(R.dimen.videoHeight);
    target.videoHeight_l = res.getDimensionPixelSize(R.dimen.videoHeight_l);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFourFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are nulled; the two pixel heights stay set on the fragment. No
    // listeners were attached, so nothing needs detaching.
    target.ll_video = null;
    target.ll_video2 = null;
    target.mPlaySurfaceViews = null;
    target.mProgressBars = null;
    target.fl_videos = null;
    target.fr_sufs = null;
    target.TvNumbers = null;
  }
}
