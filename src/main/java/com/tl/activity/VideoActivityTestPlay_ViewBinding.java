/*
 * Looks up the activity's views by id inside source, stores six of them in the activity's fields
 * and gives five a click listener that forwards to OnClick. The views that carry listeners are
 * also kept here, so unbind can detach them. Binding happens once, in the constructor, and unbind
 * may run once after it; a second unbind throws.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;

/**
 * Butter Knife binding for VideoActivityTestPlay. The surface, back, play, snapshot and speed
 * controls route to OnClick, which tells them apart by id.
 */
public class VideoActivityTestPlay_ViewBinding implements Unbinder {
  private VideoActivityTestPlay target;

  private View viewVideoPlay;

  private View viewIvPlay;

  private View viewIvAudio;

  private View viewIvBack;

  private View viewIvScr;

  @UiThread
  public VideoActivityTestPlay_ViewBinding(VideoActivityTestPlay target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivityTestPlay_ViewBinding(final VideoActivityTestPlay target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when no view with this id exists; the text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.videoPlay, "field 'mPlaySurfaceView' and method 'OnClick'");
    target.mPlaySurfaceView = Utils.castView(view, R.id.videoPlay, "field 'mPlaySurfaceView'", SurfaceView.class);
    // Kept so unbind can remove this view's listener after the activity field is cleared.
    viewVideoPlay = view;
    // The debouncing listener drops further taps until the main thread's next pass, so a quick
    // double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.Tvtitle = Utils.findRequiredViewAsType(source, R.id.Tvtitle, "field 'Tvtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'OnClick'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    viewIvPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_audio, "field 'iv_audio' and method 'OnClick'");
    // castView throws if the view with id iv_audio is not a TextView.
    target.iv_audio = Utils.castView(view, R.id.iv_audio, "field 'iv_audio'", TextView.class);
    viewIvAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Fields declared as View need no cast.
    target.ll_title = Utils.findRequiredView(source, R.id.ll_title, "field 'll_title'");
    target.ll_Bottom = Utils.findRequiredView(source, R.id.ll_Bottom, "field 'll_Bottom'");
    // From here on, the views are bound only for clicks and get no field in target.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scr, "method 'OnClick'");
    viewIvScr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivityTestPlay target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind is caught by the check above.
    this.target = null;

    target.mPlaySurfaceView = null;
    target.Tvtitle = null;
    target.iv_play = null;
    target.iv_audio = null;
    target.ll_title = null;
    target.ll_Bottom = null;

    // Listeners are removed so taps after unbind no longer reach the activity.
    viewVideoPlay.setOnClickListener(null);
    viewVideoPlay = null;
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvAudio.setOnClickListener(null);
    viewIvAudio = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvScr.setOnClickListener(null);
    viewIvScr = null;
  }
}
