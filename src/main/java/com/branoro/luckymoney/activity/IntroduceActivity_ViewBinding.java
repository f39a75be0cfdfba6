/*
 * Fills IntroduceActivity's single string field from resources. No views or listeners are bound,
 * so unbind only clears the target reference and throws if it is called a second time.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.branoro.luckymoney.R;

public class IntroduceActivity_ViewBinding<T extends IntroduceActivity> implements Unbinder {
  protected T target;

  /**
   * The view-based constructor needs only the view's Context to reach the resources, so it
   * delegates to the Context constructor.
   */
  @Deprecated
  @UiThread
  public IntroduceActivity_ViewBinding(T target, View source) {
    this(target, source.getContext());
  }

  @UiThread
  public IntroduceActivity_ViewBinding(T target, Context context) {
    this.target = target;

    // Resolved through the given context's Resources, which fixes the string for that context's
    // configuration.
    target.lm_directional_luckymoney_introduction = context.getResources().getString(R.string.lm_directional_luckymoney_introduction);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
  }
}
