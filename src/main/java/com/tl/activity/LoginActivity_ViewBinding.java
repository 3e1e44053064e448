/*
 * Connects LoginActivity's form to its layout. The user id, password, address and port inputs and
 * the error text become fields. The login button, the reset button and the remember checkbox
 * become fields with a debounced listener that forwards to onClick. Three view references kept in
 * this binding let unbind detach those listeners after it has cleared the activity's fields; a
 * second unbind throws.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;

/**
 * Butter Knife binding for LoginActivity. The login form's fields are found by id; btn_login,
 * btn_reset and cbRemeber also route their clicks to onClick.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Holds the btn_login view. Together with the next two fields (btn_reset, then cbRemeber) it is
   * what unbind uses to remove the click listeners.
   */
  private View view2131558566;

  private View view2131558568;

  private View view2131558569;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    // Every lookup is required, so a layout missing any of these ids, or holding a view of another
    // type, makes construction throw.
    this.target = target;

    View view;
    target.userid = Utils.findRequiredViewAsType(source, R.id.userid, "field 'userid'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    // btn_login, btn_reset and cbRemeber each have a field and a click listener, which share one
    // lookup.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    view2131558566 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'onClick'");
    target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", Button.class);
    view2131558568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvAddress is bound as an EditText rather than a TextView, so the layout view must be an
    // EditText or the lookup throws.
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", EditText.class);
    target.tv_err = Utils.findRequiredViewAsType(source, R.id.tv_err, "field 'tv_err'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cbRemeber, "field 'cbRemeber' and method 'onClick'");
    // The checkbox's clicks also go to onClick; this binding never reads its checked state.
    target.cbRemeber = Utils.castView(view, R.id.cbRemeber, "field 'cbRemeber'", CheckBox.class);
    view2131558569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.svcport = Utils.findRequiredViewAsType(source, R.id.svcport, "field 'svcport'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userid = null;
    target.password = null;
    target.btnLogin = null;
    target.btnReset = null;
    target.tvAddress = null;
    target.tv_err = null;
    target.cbRemeber = null;
    target.svcport = null;

    // Detaching each listener drops the activity reference that listener captured.
    view2131558566.setOnClickListener(null);
    view2131558566 = null;
    view2131558568.setOnClickListener(null);
    view2131558568 = null;
    view2131558569.setOnClickListener(null);
    view2131558569 = null;
  }
}
