/*
 * Binds PhotoViewerActivity's pager, page label and origin toggle, and wires four views to its
 * methods through debouncing click listeners. The clickable views are kept in fields so unbind can
 * detach their listeners. The two common title views are optional, so their fields may stay null
 * and unbind checks them first.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;

public class PhotoViewerActivity_ViewBinding<T extends PhotoViewerActivity>
    implements Unbinder {
  protected T target;

  /**
   * These are held only so unbind can remove each listener.
   */
  private View checkOriginView;
  private View commonRightView;
  private View actionMoreView;
  private View commonLeftView;

  @UiThread
  public PhotoViewerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.photo_view_pager = Utils.findRequiredViewAsType(source, R.id.photo_view_pager, "field 'photo_view_pager'", HackyViewPager.class);
    target.pager_number = Utils.findRequiredViewAsType(source, R.id.pager_number, "field 'pager_number'", TextView.class);

    View view;
    view = Utils.findRequiredView(source, R.id.check_origin, "field 'check_origin'");
    // One lookup serves both the field and the click listener.
    target.check_origin = Utils.castView(view, R.id.check_origin, "field 'check_origin'", TextView.class);
    checkOriginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.checkOrigin();
      }
    });

    // findViewById is used instead of a required lookup, so a layout without this view is accepted
    // and gets no save handler.
    view = source.findViewById(R.id.common_right_tv);
    if (view != null) {
      commonRightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickSave();
        }
      });
    }

    // The description names the method, so a missing view is reported against clickActionMore.
    view = Utils.findRequiredView(source, R.id.photo_view_action_more, "method 'clickActionMore'");
    actionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickActionMore();
      }
    });

    view = source.findViewById(R.id.common_left_tv);
    if (view != null) {
      commonLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          // The left title view closes the activity.
          target.finish();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photo_view_pager = null;
    target.pager_number = null;
    target.check_origin = null;

    // The required views cannot be null here, so their listeners are removed without checks.
    checkOriginView.setOnClickListener(null);
    checkOriginView = null;
    if (commonRightView != null) {
      commonRightView.setOnClickListener(null);
      commonRightView = null;
    }
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
    if (commonLeftView != null) {
      commonLeftView.setOnClickListener(null);
      commonLeftView = null;
    }

    this.target = null;
  }
}
