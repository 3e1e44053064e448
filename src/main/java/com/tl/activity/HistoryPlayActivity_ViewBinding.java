/*
 * Connects HistoryPlayActivity to its layout. The constructor looks up each view by id and stores
 * it in the activity's fields. For the six search buttons it also installs a debounced listener
 * that forwards to the activity's onClick. The binding keeps its own reference to each of those
 * buttons so unbind can detach the listeners after the activity's fields are cleared. Every lookup
 * is required, so the constructor must run once the content view holds all these ids; unbind may
 * then run once.
 */
package com.tl.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.TitleBarView;

/**
 * Butter Knife binding for HistoryPlayActivity. The six search controls route to onClick, which
 * tells them apart by id; the recording types come from the video_array resource.
 */
public class HistoryPlayActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; once null, the binding is spent.
   */
  private HistoryPlayActivity target;

  /**
   * Kept apart from target.btnChannel so unbind can still reach the view after it has nulled the
   * activity's field; the five fields below do the same for their buttons.
   */
  private View viewBtnChannel;

  private View viewBtnType;

  private View viewBtnDate;

  private View viewBtnStartTime;

  private View viewBtnStopTime;

  private View viewBtnSearch;

  @UiThread
  public HistoryPlayActivity_ViewBinding(HistoryPlayActivity target) {
    // With no explicit root, lookups start at the window's decor view, so the activity's content
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryPlayActivity_ViewBinding(final HistoryPlayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view has this id, and the description string only names the
    // field and method in that error. castView then throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btnChannel, "field 'btnChannel' and method 'onClick'");
    target.btnChannel = Utils.castView(view, R.id.btnChannel, "field 'btnChannel'", Button.class);
    viewBtnChannel = view;
    // The anonymous listener captures target, which is why unbind removes it again. The debouncing
    // base lets a click through only if no earlier click is still being held back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    view = Utils.findRequiredView(source, R.id.btnType, "field 'btnType' and method 'onClick'");
    target.btnType = Utils.castView(view, R.id.btnType, "field 'btnType'", Button.class);
    viewBtnType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDate, "field 'btnDate' and method 'onClick'");
    target.btnDate = Utils.castView(view, R.id.btnDate, "field 'btnDate'", Button.class);
    viewBtnDate = view;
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
    target.ll_search = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'll_search'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", Button.class);
    viewBtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // The recording types are read once at bind time from the resources of the current
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.RecType = res.getStringArray(R.array.video_array);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target before the fields are cleared is what makes a second unbind fail at the
    // check above.
    this.target = null;

    target.btnChannel = null;
    target.recyclerView = null;
    target.titleBarView = null;
    target.btnType = null;
    target.btnDate = null;
    target.BtnStartTime = null;
    target.BtnStopTime = null;
    target.ll_search = null;
    target.btnSearch = null;

    // Each listener holds the activity through its captured target. Detaching it stops the view
    // from keeping the activity reachable, and then the view reference is dropped as well.
    viewBtnChannel.setOnClickListener(null);
    viewBtnChannel = null;
    viewBtnType.setOnClickListener(null);
    viewBtnType = null;
    viewBtnDate.setOnClickListener(null);
    viewBtnDate = null;
    viewBtnStartTime.setOnClickListener(null);
    viewBtnStartTime = null;
    viewBtnStopTime.setOnClickListener(null);
    viewBtnStopTime = null;
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
  }
}
