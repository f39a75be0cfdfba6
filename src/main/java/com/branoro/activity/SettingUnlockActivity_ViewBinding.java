/*
 * Binds SettingUnlockActivity's six view fields by id, casting each to its declared widget type,
 * and nulls them again on unbind.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.branoro.widget.lock.LockPatternView;

public class SettingUnlockActivity_ViewBinding<T extends SettingUnlockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingUnlockActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mLockTipsTV = Utils.findRequiredViewAsType(source, R.id.unlock_tips, "field 'mLockTipsTV'", TextView.class);
    // The cast requires lock_view in the layout to be a LockPatternView; otherwise binding fails
    // at this line.
    target.mLockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'mLockView'", LockPatternView.class);
    target.mHeadIV = Utils.findRequiredViewAsType(source, R.id.unlock_head, "field 'mHeadIV'", ImageView.class);
    // Cancel, forgot-password and other-login are bound here; the activity adds their click
    // listeners after binding.
    target.mLockCancel = Utils.findRequiredViewAsType(source, R.id.unlock_cancel, "field 'mLockCancel'", TextView.class);
    target.forget_password = Utils.findRequiredViewAsType(source, R.id.forget_password, "field 'forget_password'", TextView.class);
    target.other_login = Utils.findRequiredViewAsType(source, R.id.other_login, "field 'other_login'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; target is nulled at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mLockTipsTV = null;
    target.mLockView = null;
    target.mHeadIV = null;
    target.mLockCancel = null;
    target.forget_password = null;
    target.other_login = null;

    this.target = null;
  }
}
