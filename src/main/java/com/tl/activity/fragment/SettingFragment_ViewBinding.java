/*
 * Looks up the settings fragment's three views by id in source and stores them in its fields;
 * unbind nulls those fields and throws if called a second time.
 */
package com.tl.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tl.R;

/**
 * Binds the rectify checkbox and the two map-choice buttons. The fragment sets their listeners
 * itself.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * source is the root view that the fragment's views are looked up in.
   */
  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class.
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.cbRectifyingMap, "field 'mCheckBox'", CheckBox.class);
    target.cbGoogle = Utils.findRequiredViewAsType(source, R.id.cbGoogle, "field 'cbGoogle'", RadioButton.class);
    target.cbGaode = Utils.findRequiredViewAsType(source, R.id.cbGaode, "field 'cbGaode'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind fails the check above.
    this.target = null;

    target.mCheckBox = null;
    target.cbGoogle = null;
    target.cbGaode = null;
  }
}
