/*
 * Fills the six view fields of a CallRecordHolder from a row view and clears them again on unbind.
 * ButterKnife.bind in CallRecordHolder finds this class by its name. The class name, the
 * constructor signature and the field names set here must therefore match the holder.
 */
package com.branoro.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class CallRecordHolder_ViewBinding<T extends CallRecordHolder> implements Unbinder {
    protected T target;

    @UiThread
    public CallRecordHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup requires the view to exist and to have the given type. Otherwise
        // ButterKnife's Utils throws, and the message names the quoted field.
        target.call_relayout = Utils.findRequiredViewAsType(source, R.id.call_relayout, "field 'call_relayout'", RelativeLayout.class);
        target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
        target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", ImageView.class);
        target.datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
        target.call_state = Utils.findRequiredViewAsType(source, R.id.call_state, "field 'call_state'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulls every bound field, so the holder no longer refers to the row's views.
        target.call_relayout = null;
        target.head = null;
        target.name = null;
        target.state = null;
        target.datetime = null;
        target.call_state = null;

        this.target = null;
    }
}
