/*
 * Binds the five views of a ScheduleListAdapter.ViewHolder by id from the row's root view and
 * clears them again on unbind. Each findRequiredViewAsType lookup expects a view with that id and
 * type to exist; the quoted field name describes the field in the error it raises.
 */
package com.branoro.schedule.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.branoro.schedule.R;

public class ScheduleListAdapter$ViewHolder_ViewBinding<T extends ScheduleListAdapter.ViewHolder> implements Unbinder {

    protected T target;

    @UiThread
    public ScheduleListAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.tvAllDay = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_allDay, "field 'tvAllDay'", TextView.class);
        target.tvBeginTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_beginTime, "field 'tvBeginTime'", TextView.class);
        target.tvEndTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_endTime, "field 'tvEndTime'", TextView.class);
        target.img = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind works only once per binding. A second call throws, because the first call sets
        // target to null at the end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvAllDay = null;
        target.tvBeginTime = null;
        target.tvEndTime = null;
        target.img = null;
        target.title = null;

        // Dropping target releases the holder, and it also marks this binding as used up.
        this.target = null;
    }
}
