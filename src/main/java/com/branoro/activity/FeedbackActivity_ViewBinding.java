/*
 * ButterKnife binding for FeedbackActivity: the constructor looks up the six views by id in the
 * given root view and assigns them to the activity's fields, and unbind sets those fields to null
 * again. A missing view or a view of the wrong type makes the lookup throw with the field name,
 * and a second unbind throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    @UiThread
    public FeedbackActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view is not of the given
        // class; the quoted text names the field in that error.
        target.selected_list = Utils.findRequiredViewAsType(source, R.id.selected_list, "field 'selected_list'", RadioGroup.class);
        target.select_ll = Utils.findRequiredViewAsType(source, R.id.select_ll, "field 'select_ll'", LinearLayout.class);
        target.word_count = Utils.findRequiredViewAsType(source, R.id.word_count, "field 'word_count'", TextView.class);
        target.input_feedback = Utils.findRequiredViewAsType(source, R.id.input_feedback, "field 'input_feedback'", EditText.class);
        target.commit = Utils.findRequiredViewAsType(source, R.id.commit, "field 'commit'", Button.class);
        target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds no target and throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.selected_list = null;
        target.select_ll = null;
        target.word_count = null;
        target.input_feedback = null;
        target.commit = null;
        target.scroll_view = null;

        this.target = null;
    }
}
