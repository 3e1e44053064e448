/*
 * Binds MapsGoogleActivity's titleBarView to the view with id titleBar, failing if that view is
 * missing, and clears it again on unbind. The one-argument constructor searches from the window's
 * decor view.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.TitleBarView;

public class MapsGoogleActivity_ViewBinding implements Unbinder {
  private MapsGoogleActivity target;

  @UiThread
  public MapsGoogleActivity_ViewBinding(MapsGoogleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapsGoogleActivity_ViewBinding(MapsGoogleActivity target, View source) {
    this.target = target;

    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapsGoogleActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
  }
}
