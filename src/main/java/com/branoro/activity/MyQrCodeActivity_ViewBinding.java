/*
 * Connects MyQrCodeActivity's bound fields to the views under a given root and releases them
 * again. The constructor looks up each id in source and stores the typed view in the target,
 * failing if a view is absent. unbind nulls those fields and drops the target, so a second unbind
 * throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

public class MyQrCodeActivity_ViewBinding<T extends MyQrCodeActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MyQrCodeActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The ids come from three different R classes, and each one must resolve to a view in the
        // inflated layout.
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
        target.position = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.position, "field 'position'", TextView.class);
        target.qrcode = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.qrcode, "field 'qrcode'", ImageView.class);
        target.view_qr_code = Utils.findRequiredView(source, com.branoro.connect.R.id.view_qr_code, "field 'view_qr_code'");
        target.my_qr_logo = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.my_qr_logo, "field 'my_qr_logo'", ImageView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // After the first unbind the target is null, so a repeated release is rejected here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.icon = null;
        target.name = null;
        target.position = null;
        target.qrcode = null;
        target.view_qr_code = null;
        target.my_qr_logo = null;

        this.target = null;
    }
}
