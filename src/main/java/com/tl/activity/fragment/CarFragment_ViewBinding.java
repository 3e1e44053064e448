/*
 * Connects a CarFragment to its inflated views. The constructor finds each required view in source
 * and stores it in the target's fields. It routes text changes of the search box to onTextChanged,
 * and clicks of cancel and tvSelect to Onclick. The search, cancel and tvSelect views and the text
 * watcher are kept in fields so that unbind can detach their listeners. unbind may run only once:
 * it clears target first, so a second call throws IllegalStateException.
 */
package com.tl.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.BaseGridView;

public class CarFragment_ViewBinding implements Unbinder {
  private CarFragment target;

  /**
   * The search view, kept so that unbind can remove its text watcher.
   */
  private View view2131558629;

  private TextWatcher view2131558629TextWatcher;

  /**
   * The cancel view, kept so that unbind can clear its click listener.
   */
  private View view2131558573;

  /**
   * The tvSelect view, kept so that unbind can clear its click listener.
   */
  private View view2131558630;

  @UiThread
  public CarFragment_ViewBinding(final CarFragment target, View source) {
    this.target = target;

    View view;
    target.baseGridView = Utils.findRequiredViewAsType(source, R.id.gr_nav, "field 'baseGridView'", BaseGridView.class);
    target.selectGridView = Utils.findRequiredViewAsType(source, R.id.gr_nav_select, "field 'selectGridView'", BaseGridView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'onTextChanged'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", EditText.class);
    view2131558629 = view;
    // Only the text-changed callback forwards to the fragment; the before and after callbacks do
    // nothing.
    view2131558629TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131558629TextWatcher);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'Onclick'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    view2131558573 = view;
    // Clicks reach Onclick through ButterKnife's debouncing listener. Both buttons share that
    // method, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Onclick(p0);
      }
    });
    // tvSelect has no field in the fragment, so only its click is bound.
    view = Utils.findRequiredView(source, R.id.tvSelect, "method 'Onclick'");
    view2131558630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Onclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseGridView = null;
    target.selectGridView = null;
    target.tvTitle = null;
    target.search = null;
    target.cancel = null;

    ((TextView) view2131558629).removeTextChangedListener(view2131558629TextWatcher);
    view2131558629TextWatcher = null;
    view2131558629 = null;

    view2131558573.setOnClickListener(null);
    view2131558573 = null;
    view2131558630.setOnClickListener(null);
    view2131558630 = null;
  }
}
