/*
 * Binds a VideoActivityTest to the views in its window. Each required view is looked up by id and
 * stored in the activity's field. Clicks on the five frame buttons and on the voice frame are
 * forwarded to the activity's onClick through ButterKnife's debouncing listener. The binding must
 * be built after the layout is set, since a missing required view makes the lookup throw, and
 * unbind may run only once.
 */
package com.tl.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tl.R;
import com.tl.common.TitleBarView;

public class VideoActivityTest_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind finds it null and throws.
   */
  private VideoActivityTest target;

  /**
   * Every view that gets a listener is kept in one of these fields so that unbind can remove that
   * listener.
   */
  private View view2131558585;

  private View view2131558587;

  private View view2131558589;

  private View view2131558590;

  private View view2131558594;

  private View view2131558592;

  @UiThread
  public VideoActivityTest_ViewBinding(VideoActivityTest target) {
    // Uses the window's decor view as the root, so the activity's content view has to be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivityTest_ViewBinding(final VideoActivityTest target, View source) {
    this.target = target;

    View view;
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    // The description text names the field and the method for the error thrown when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.fr_rec, "field 'frRec' and method 'onClick'");
    target.frRec = Utils.castView(view, R.id.fr_rec, "field 'frRec'", FrameLayout.class);
    view2131558585 = view;
    // The listener captures target and passes the clicked view, so onClick tells the buttons apart
    // by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_play, "field 'frPlay' and method 'onClick'");
    target.frPlay = Utils.castView(view, R.id.fr_play, "field 'frPlay'", FrameLayout.class);
    view2131558587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_scr, "field 'frScr' and method 'onClick'");
    target.frScr = Utils.castView(view, R.id.fr_scr, "field 'frScr'", FrameLayout.class);
    view2131558589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_aduio, "field 'frAduio' and method 'onClick'");
    target.frAduio = Utils.castView(view, R.id.fr_aduio, "field 'frAduio'", FrameLayout.class);
    view2131558590 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_vh, "field 'frVh' and method 'onClick'");
    target.frVh = Utils.castView(view, R.id.fr_vh, "field 'frVh'", FrameLayout.class);
    view2131558594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These four views are only stored; none of them gets a listener.
    target.ll_action = Utils.findRequiredViewAsType(source, R.id.ll_action, "field 'll_action'", LinearLayout.class);
    target.imAudio = Utils.findRequiredViewAsType(source, R.id.imAudio, "field 'imAudio'", ImageView.class);
    target.ivRec = Utils.findRequiredViewAsType(source, R.id.ivRec, "field 'ivRec'", ImageView.class);
    target.imVideo = Utils.findRequiredViewAsType(source, R.id.imVideo, "field 'imVideo'", ImageView.class);
    // fr_voice gets a listener but no field in the activity.
    view = Utils.findRequiredView(source, R.id.fr_voice, "method 'onClick'");
    view2131558592 = view;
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
    VideoActivityTest target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.frRec = null;
    target.frPlay = null;
    target.frScr = null;
    target.frAduio = null;
    target.frVh = null;
    target.ll_action = null;
    target.imAudio = null;
    target.ivRec = null;
    target.imVideo = null;

    view2131558585.setOnClickListener(null);
    view2131558585 = null;
    view2131558587.setOnClickListener(null);
    view2131558587 = null;
    view2131558589.setOnClickListener(null);
    view2131558589 = null;
    view2131558590.setOnClickListener(null);
    view2131558590 = null;
    view2131558594.setOnClickListener(null);
    view2131558594 = null;
    view2131558592.setOnClickListener(null);
    view2131558592 = null;
  }
}
