/*
 * Attaches a VideoNineFragment to its layout. The constructor finds eight PlaySurfaceView panes,
 * two FrameLayouts, two LinearLayouts and eight ProgressBars under source, stores them in the
 * fragment's fields, and gives only the first three panes a click listener that forwards to
 * OnclickVideo. The binding keeps its own references to those three views, so unbind can remove
 * their listeners after the fragment's fields are nulled. The constructor must run before unbind,
 * and unbind succeeds only once per binding.
 */
package com.tl.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.activity.PlaySurfaceView;

public class VideoNineFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is the check that makes a second unbind throw.
   */
  private VideoNineFragment target;

  /**
   * These three fields hold the clickable panes, so unbind can still reach them to clear their
   * listeners after target's own fields are set to null.
   */
  private View videoPlay1View;
  private View videoPlay2View;
  private View videoPlay3View;

  /**
   * Each lookup throws with a message naming the field if its id is missing from source, so a
   * layout without any of these ids fails here at bind time. The quoted strings only feed those
   * messages.
   */
  @UiThread
  public VideoNineFragment_ViewBinding(final VideoNineFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.videoPlay1, "field 'mPlaySurfaceView1' and method 'OnclickVideo'");
    target.mPlaySurfaceView1 = Utils.castView(view, R.id.videoPlay1, "field 'mPlaySurfaceView1'", PlaySurfaceView.class);
    videoPlay1View = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the previous one is
    // handled. The clicked view is passed on, so OnclickVideo can tell which of the three panes
    // fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnclickVideo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoPlay2, "field 'mPlaySurfaceView2' and method 'OnclickVideo'");
    target.mPlaySurfaceView2 = Utils.castView(view, R.id.videoPlay2, "field 'mPlaySurfaceView2'", PlaySurfaceView.class);
    videoPlay2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnclickVideo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoPlay3, "field 'mPlaySurfaceView3' and method 'OnclickVideo'");
    target.mPlaySurfaceView3 = Utils.castView(view, R.id.videoPlay3, "field 'mPlaySurfaceView3'", PlaySurfaceView.class);
    videoPlay3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnclickVideo(p0);
      }
    });
    // Panes four to eight get no listener, so clicks on them never reach OnclickVideo.
    target.mPlaySurfaceView4 = Utils.findRequiredViewAsType(source, R.id.videoPlay4, "field 'mPlaySurfaceView4'", PlaySurfaceView.class);
    target.mPlaySurfaceView5 = Utils.findRequiredViewAsType(source, R.id.videoPlay5, "field 'mPlaySurfaceView5'", PlaySurfaceView.class);
    target.mPlaySurfaceView6 = Utils.findRequiredViewAsType(source, R.id.videoPlay6, "field 'mPlaySurfaceView6'", PlaySurfaceView.class);
    target.mPlaySurfaceView7 = Utils.findRequiredViewAsType(source, R.id.videoPlay7, "field 'mPlaySurfaceView7'", PlaySurfaceView.class);
    target.mPlaySurfaceView8 = Utils.findRequiredViewAsType(source, R.id.videoPlay8, "field 'mPlaySurfaceView8'", PlaySurfaceView.class);
    target.fr_suf1 = Utils.findRequiredViewAsType(source, R.id.fr_suf1, "field 'fr_suf1'", FrameLayout.class);
    target.fr_suf2 = Utils.findRequiredViewAsType(source, R.id.fr_suf2, "field 'fr_suf2'", FrameLayout.class);
    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    target.ll_video2 = Utils.findRequiredViewAsType(source, R.id.ll_video2, "field 'll_video2'", LinearLayout.class);
    // The list follows id order: index 0 is pbVideo1 and index 7 is pbVideo8.
    target.mProgressBars = Utils.listOf(
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo1, "field 'mProgressBars'", ProgressBar.class), 
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo2, "field 'mProgressBars'", ProgressBar.class), 
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo3, "field 'mProgressBars'", ProgressBar.class), 
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo4, "field 'mProgressBars'", ProgressBar.class), 
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo5, "field 'mProgressBars'", ProgressBar.class), 
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo6, "field 'mProgressBars'", ProgressBar.class), 
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo7, "field 'mProgressBars'", ProgressBar.class), 
        Utils.<ProgressBar>findRequiredViewAsType(source, R.id.pbVideo8, "field 'mProgressBars'", ProgressBar.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoNineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaySurfaceView1 = null;
    target.mPlaySurfaceView2 = null;
    target.mPlaySurfaceView3 = null;
    target.mPlaySurfaceView4 = null;
    target.mPlaySurfaceView5 = null;
    target.mPlaySurfaceView6 = null;
    target.mPlaySurfaceView7 = null;
    target.mPlaySurfaceView8 = null;
    target.fr_suf1 = null;
    target.fr_suf2 = null;
    target.ll_video = null;
    target.ll_video2 = null;
    target.mProgressBars = null;

    // Each listener is removed from the view itself, so a pane that outlives the binding can no
    // longer call into the fragment.
    videoPlay1View.setOnClickListener(null);
    videoPlay1View = null;
    videoPlay2View.setOnClickListener(null);
    videoPlay2View = null;
    videoPlay3View.setOnClickListener(null);
    videoPlay3View = null;
  }
}
