package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tl.R;

/**
 * Binds the menu's list from the layout. The one-argument constructor uses the window's decor view
 * as the lookup root.
 */
public class AcMainMenu_ViewBinding implements Unbinder {
  private AcMainMenu target;

  @UiThread
  public AcMainMenu_ViewBinding(AcMainMenu target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcMainMenu_ViewBinding(AcMainMenu target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcMainMenu target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
  }
}
