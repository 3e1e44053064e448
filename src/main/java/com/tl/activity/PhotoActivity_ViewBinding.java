/*
 * Butter Knife binding for PhotoActivity: the constructors look up the required views and assign
 * them to the activity's fields, and unbind clears them again.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.BaseGridView;
import com.tl.common.TitleBarView;

/**
 * Binds the title bar and the photo grid.
 */
public class PhotoActivity_ViewBinding implements Unbinder {
  private PhotoActivity target;

  @UiThread
  public PhotoActivity_ViewBinding(PhotoActivity target) {
    // The decor view is the lookup root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoActivity_ViewBinding(PhotoActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type throws, and the message names the field.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    target.baseGridView = Utils.findRequiredViewAsType(source, R.id.gr_nav_select, "field 'baseGridView'", BaseGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.baseGridView = null;
  }
}
