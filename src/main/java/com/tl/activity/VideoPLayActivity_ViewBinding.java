/*
 * Binds the activity's surface field to the play_video1 view and sends that view's clicks to
 * OnclickView through a debouncing listener. unbind clears the field and the listener, and a
 * second call throws.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;

public class VideoPLayActivity_ViewBinding implements Unbinder {
  private VideoPLayActivity target;

  private View viewPlayVideo1;

  @UiThread
  public VideoPLayActivity_ViewBinding(VideoPLayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPLayActivity_ViewBinding(final VideoPLayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks play_video1; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.play_video1, "field 'mTestSurface1' and method 'OnclickView'");
    target.mTestSurface1 = Utils.castView(view, R.id.play_video1, "field 'mTestSurface1'", SurfaceView.class);
    viewPlayVideo1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnclickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPLayActivity target = this.target;
    // target is set to null on the first unbind, so this check rejects any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTestSurface1 = null;

    viewPlayVideo1.setOnClickListener(null);
    viewPlayVideo1 = null;
  }
}
