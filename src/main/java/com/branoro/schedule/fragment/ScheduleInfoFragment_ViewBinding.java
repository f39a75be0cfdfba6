/*
 * Wires the eight views of ScheduleInfoFragment to its fields and later clears them. The
 * constructor looks up each id in the inflated view and casts it to the field's type. unbind sets
 * those same fields, and its own target reference, to null, so unbind can succeed only once per
 * binding.
 */
package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class ScheduleInfoFragment_ViewBinding<T extends ScheduleInfoFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ScheduleInfoFragment_ViewBinding(T target, View view) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is missing or
        // the view has a different type.
        target.docSubject = Utils.findRequiredViewAsType(view, R.id.docSubject, "field 'docSubject'", TextView.class);
        target.fdDetails = Utils.findRequiredViewAsType(view, R.id.fdDetails, "field 'fdDetails'", TextView.class);
        target.fdPlace = Utils.findRequiredViewAsType(view, R.id.fdPlace, "field 'fdPlace'", TextView.class);
        target.startTimeTv = Utils.findRequiredViewAsType(view, R.id.startTimeTv, "field 'startTimeTv'", TextView.class);
        target.endTimeTv = Utils.findRequiredViewAsType(view, R.id.endTimeTv, "field 'endTimeTv'", TextView.class);
        target.rePeatTv = Utils.findRequiredViewAsType(view, R.id.rePeatTv, "field 'rePeatTv'", TextView.class);
        target.checkbox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        target.tv_remind = Utils.findRequiredViewAsType(view, R.id.tv_remind, "field 'tv_remind'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.docSubject = null;
        target.fdDetails = null;
        target.fdPlace = null;
        target.startTimeTv = null;
        target.endTimeTv = null;
        target.rePeatTv = null;
        target.checkbox = null;
        target.tv_remind = null;

        this.target = null;
    }
}
