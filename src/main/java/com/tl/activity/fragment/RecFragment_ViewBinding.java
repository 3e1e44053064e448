/*
 * Butter Knife binding that assigns RecFragment's recyclerView from the given source view and
 * nulls it on unbind. There is no decor-view constructor, so the caller passes the fragment's root
 * view.
 */
package com.tl.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tl.R;

/**
 * Binds the recordings list of this fragment's view.
 */
public class RecFragment_ViewBinding implements Unbinder {
  private RecFragment target;

  @UiThread
  public RecFragment_ViewBinding(RecFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
