/*
 * Binds the four annotated views of AccountAndSafeActivity from a source view and clears them
 * again. The constructor stores the target and assigns each field by id. unbind nulls those fields
 * and then the target, so a second unbind is rejected.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class AccountAndSafeActivity_ViewBinding<T extends AccountAndSafeActivity> implements Unbinder {
    protected T target;

    @UiThread
    public AccountAndSafeActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required, so a missing id or a view of another type makes construction
        // throw, and the quoted field name goes into that error message.
        target.setting_gesture_lock = Utils.findRequiredViewAsType(source, R.id.setting_gesture_lock, "field 'setting_gesture_lock'", TextView.class);
        target.setting_face_lock = Utils.findRequiredViewAsType(source, R.id.setting_face_lock, "field 'setting_face_lock'", TextView.class);
        target.setting_voice_lock = Utils.findRequiredViewAsType(source, R.id.setting_voice_lock, "field 'setting_voice_lock'", TextView.class);
        target.setting_gesture_psw = Utils.findRequiredView(source, R.id.setting_gesture_psw, "field 'setting_gesture_psw'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.setting_gesture_lock = null;
        target.setting_face_lock = null;
        target.setting_voice_lock = null;
        target.setting_gesture_psw = null;

        this.target = null;
    }
}
