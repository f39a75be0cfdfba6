/*
 * Connects the fragment's tabs radio group and frame layout to views found by id in the inflated
 * layout, and later releases them. The constructor fills the target's fields, and unbind clears
 * them and drops the target, so each binding serves one view lifetime.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.branoro.widget.NestRadioGroup;

public class GroupAndDiscussionChooseFragment_ViewBinding<T extends GroupAndDiscussionChooseFragment>
        implements Unbinder {
    protected T target;

    @UiThread
    public GroupAndDiscussionChooseFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", NestRadioGroup.class);
        target.my_group_frame = Utils.findRequiredViewAsType(source, R.id.my_group_frame, "field 'my_group_frame'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already null and throws rather than silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tabs = null;
        target.my_group_frame = null;

        this.target = null;
    }
}
