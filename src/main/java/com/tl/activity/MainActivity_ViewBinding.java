/*
 * Connects MainActivity to its layout by id, filling four fields: the title bar, two RecyclerViews
 * and a LinearLayout. No listeners are installed, so unbind only has to null those fields, and it
 * throws if run twice.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.TitleBarView;

/**
 * Binds the title bar, the crumb strip, the device list and the empty view of the device browser.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // Each lookup throws if its id is absent or the view has another type, so the layout must
    // supply all four.
    this.target = target;

    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    target.title_recycler_view = Utils.findRequiredViewAsType(source, R.id.title_recycler_view, "field 'title_recycler_view'", RecyclerView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.empty_rel = Utils.findRequiredViewAsType(source, R.id.empty_rel, "field 'empty_rel'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target first makes any later unbind fail at the check above instead of
    // clearing the fields again.
    this.target = null;

    target.titleBarView = null;
    target.title_recycler_view = null;
    target.recyclerView = null;
    target.empty_rel = null;
  }
}
