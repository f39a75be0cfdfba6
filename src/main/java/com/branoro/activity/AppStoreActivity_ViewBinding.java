/*
 * Attaches and detaches AppStoreActivity's tab layout and pager. The constructor keeps the target
 * and assigns both fields, and unbind nulls them before dropping the target.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

/**
 * Binds tab_layout from com.branoro.wrap.R and view_pager from com.branoro.connect.R. Both lookups are
 * required, so a layout without either id fails at bind.
 */
public class AppStoreActivity_ViewBinding<T extends AppStoreActivity> implements Unbinder {
    protected T target;

    @UiThread
    public AppStoreActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The typed lookup casts to TabLayout, and the quoted field name appears in the error if
        // the view is missing.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so calling unbind twice throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTabLayout = null;
        target.mViewPager = null;

        this.target = null;
    }
}
