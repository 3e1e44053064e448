/*
 * Connects LocusGoogleActivity to its layout by id. The title bar, the search row and the map-type
 * radio group become plain fields. The date, start-time, stop-time and play buttons become fields
 * with a debounced listener that forwards to onClick, while the search button only gets the
 * listener. unbind clears the seven activity fields, then removes the five listeners through the
 * view references this binding keeps, and throws if called a second time.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.TitleBarView;

/**
 * Butter Knife binding for LocusGoogleActivity (Google track replay). The map itself is a fragment
 * and is not bound here; the date, time, search and play buttons route to onClick.
 */
public class LocusGoogleActivity_ViewBinding implements Unbinder {
  private LocusGoogleActivity target;

  /**
   * Retained for unbind, which must detach listeners after the activity's own button fields are
   * already null.
   */
  private View viewBtnDate;

  private View viewBtnStartTime;

  private View viewBtnStopTime;

  private View viewBtnPlay;

  /**
   * The only reference kept here to the search button, since the activity has no field for it;
   * unbind needs it to remove that listener.
   */
  private View viewBtnSearch;

  @UiThread
  public LocusGoogleActivity_ViewBinding(LocusGoogleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required, so the layout must contain every id used below with a view of the
   * named type, or construction throws.
   */
  @UiThread
  public LocusGoogleActivity_ViewBinding(final LocusGoogleActivity target, View source) {
    this.target = target;

    View view;
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    view = Utils.findRequiredView(source, R.id.btnDate, "field 'btnDate' and method 'onClick'");
    target.btnDate = Utils.castView(view, R.id.btnDate, "field 'btnDate'", Button.class);
    viewBtnDate = view;
    // The listener passes the clicked view on, so onClick receives this button itself and can tell
    // it from the others by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.BtnStartTime, "field 'BtnStartTime' and method 'onClick'");
    target.BtnStartTime = Utils.castView(view, R.id.BtnStartTime, "field 'BtnStartTime'", Button.class);
    viewBtnStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.BtnStopTime, "field 'BtnStopTime' and method 'onClick'");
    target.BtnStopTime = Utils.castView(view, R.id.BtnStopTime, "field 'BtnStopTime'", Button.class);
    viewBtnStopTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onClick'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", Button.class);
    viewBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_search = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'll_search'", LinearLayout.class);
    // The field name differs from its id rgMap; only the id ties it to the layout.
    target.rgRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgMap, "field 'rgRadioGroup'", RadioGroup.class);
    // btnSearch gets a listener but no field in target.
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'onClick'");
    viewBtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocusGoogleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.btnDate = null;
    target.BtnStartTime = null;
    target.BtnStopTime = null;
    target.btnPlay = null;
    target.ll_search = null;
    target.rgRadioGroup = null;

    viewBtnDate.setOnClickListener(null);
    viewBtnDate = null;
    viewBtnStartTime.setOnClickListener(null);
    viewBtnStartTime = null;
    viewBtnStopTime.setOnClickListener(null);
    viewBtnStopTime = null;
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay = null;
    // Removing the listener also drops the reference to the activity that it captured.
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
  }
}
