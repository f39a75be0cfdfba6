/*
 * Assigns NewCalendarFragment's four view fields from its inflated layout and sets them back to
 * null on unbind.
 */
package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;
import com.branoro.schedule.widget.calendarexaple.CalendarDateView;

public class NewCalendarFragment_ViewBinding<T extends NewCalendarFragment> implements Unbinder {
    protected T target;

    @UiThread
    public NewCalendarFragment_ViewBinding(T target, View view) {
        this.target = target;
        // findRequiredViewAsType throws if a view with that id is missing or has another type; the
        // quoted text names the field in that error.
        target.calendarDateView = Utils.findRequiredViewAsType(view, R.id.calendarDateView, "field 'calendarDateView'", CalendarDateView.class);
        target.header = Utils.findRequiredViewAsType(view, R.id.header, "field 'header'", TextView.class);
        target.list = Utils.findRequiredViewAsType(view, R.id.list, "field 'list'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(view, R.id.empty_tv, "field 'emptyView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws. After unbind the fragment's view fields are null, so code that
        // runs later must not touch them.
        if (target==null) throw new IllegalStateException("Bindings already cleared.");

        target.calendarDateView = null;
        target.header = null;
        target.list = null;
        target.emptyView = null;

        this.target = null;
    }
}
