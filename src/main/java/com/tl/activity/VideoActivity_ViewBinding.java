/*
 * Binds a VideoActivity to the views in its window. It stores the title bar, four SurfaceViews,
 * gr_nav, videoRel, llBottom and tvCH in the activity's fields. Clicks on the four surfaces and on
 * six buttons are forwarded to the activity's onclickView through ButterKnife's debouncing
 * listener. The binding must be built after the layout is set, since a missing required view makes
 * the lookup throw, and unbind undoes all of it and may run only once.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.MyGridView;
import com.tl.common.TitleBarView;

public class VideoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which uses a null here to refuse a second call.
   */
  private VideoActivity target;

  /**
   * Each view given a listener is held in one of these ten fields, so unbind can take the listener
   * off again.
   */
  private View view2131558604;

  private View view2131558605;

  private View view2131558606;

  private View view2131558607;

  private View view2131558609;

  private View view2131558617;

  private View view2131558618;

  private View view2131558619;

  private View view2131558620;

  private View view2131558621;

  @UiThread
  public VideoActivity_ViewBinding(VideoActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBarView'", TitleBarView.class);
    // Each surface is both stored as a SurfaceView and given a listener, so a tap on any of the
    // four reaches onclickView with that surface as its argument.
    view = Utils.findRequiredView(source, R.id.play_video1, "field 'mTestSurface1' and method 'onclickView'");
    target.mTestSurface1 = Utils.castView(view, R.id.play_video1, "field 'mTestSurface1'", SurfaceView.class);
    view2131558604 = view;
    // Every listener captures the final target, which keeps the activity reachable from these
    // views until unbind removes the listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_video2, "field 'mTestSurface2' and method 'onclickView'");
    target.mTestSurface2 = Utils.castView(view, R.id.play_video2, "field 'mTestSurface2'", SurfaceView.class);
    view2131558605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_video3, "field 'mTestSurface3' and method 'onclickView'");
    target.mTestSurface3 = Utils.castView(view, R.id.play_video3, "field 'mTestSurface3'", SurfaceView.class);
    view2131558606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_video4, "field 'mTestSurface4' and method 'onclickView'");
    target.mTestSurface4 = Utils.castView(view, R.id.play_video4, "field 'mTestSurface4'", SurfaceView.class);
    view2131558607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    // These four views are stored without listeners.
    target.gr_nav = Utils.findRequiredViewAsType(source, R.id.gr_nav, "field 'gr_nav'", MyGridView.class);
    target.videoRel = Utils.findRequiredViewAsType(source, R.id.videoRel, "field 'videoRel'", RelativeLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", LinearLayout.class);
    target.tvCH = Utils.findRequiredViewAsType(source, R.id.tvCH, "field 'tvCH'", TextView.class);
    // btnSnap, send, send1, stop, stopContent and setting get listeners only; the activity keeps
    // no field for any of them.
    view = Utils.findRequiredView(source, R.id.btnSnap, "method 'onclickView'");
    view2131558609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'onclickView'");
    view2131558617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send1, "method 'onclickView'");
    view2131558618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop, "method 'onclickView'");
    view2131558619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopContent, "method 'onclickView'");
    view2131558620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'onclickView'");
    view2131558621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind finds target null and throws before touching any field or view.
    this.target = null;

    target.mTitleBarView = null;
    target.mTestSurface1 = null;
    target.mTestSurface2 = null;
    target.mTestSurface3 = null;
    target.mTestSurface4 = null;
    target.gr_nav = null;
    target.videoRel = null;
    target.llBottom = null;
    target.tvCH = null;

    // Removing each listener drops the view's hold on the activity through the captured target;
    // the held view reference is then cleared too.
    view2131558604.setOnClickListener(null);
    view2131558604 = null;
    view2131558605.setOnClickListener(null);
    view2131558605 = null;
    view2131558606.setOnClickListener(null);
    view2131558606 = null;
    view2131558607.setOnClickListener(null);
    view2131558607 = null;
    view2131558609.setOnClickListener(null);
    view2131558609 = null;
    view2131558617.setOnClickListener(null);
    view2131558617 = null;
    view2131558618.setOnClickListener(null);
    view2131558618 = null;
    view2131558619.setOnClickListener(null);
    view2131558619 = null;
    view2131558620.setOnClickListener(null);
    view2131558620 = null;
    view2131558621.setOnClickListener(null);
    view2131558621 = null;
  }
}
