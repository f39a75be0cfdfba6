/*
 * Binds OpenTeamWorkActivity's okButton to the ok_btn view under a root, failing if that view is
 * absent. unbind clears the field and the target, so a second unbind throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class OpenTeamWorkActivity_ViewBinding<T extends OpenTeamWorkActivity> implements Unbinder {
    protected T target;

    @UiThread
    public OpenTeamWorkActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.okButton = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okButton'", Button.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // After the first unbind the target is null, so a repeated release is rejected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.okButton = null;

        this.target = null;
    }
}
