/*
 * Wires GroupMessageAssistantActivity to its layout. It finds the create button, the list and the
 * empty container, loads two strings, and routes debounced clicks to clickCreateGroupMessage.
 * unbind clears those view fields and the listener.
 */
package com.branoro.assistant.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;

public class GroupMessageAssistantActivity_ViewBinding<T extends GroupMessageAssistantActivity> implements Unbinder {
    protected T target;

    private View createGroupMessageView;

    @UiThread
    public GroupMessageAssistantActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout. The description string
        // names the field and the method in that error.
        view = Utils.findRequiredView(source, R.id.create_group_message, "field 'create_group_message' and method 'clickCreateGroupMessage'");
        target.create_group_message = view;
        // Kept separately so that unbind can detach the click listener after the target field is
        // nulled.
        createGroupMessageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCreateGroupMessage();
            }
        });
        target.pull_to_refresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pull_to_refresh'", PullToRefreshListView.class);
        target.layout_assistant_container = Utils.findRequiredView(source, R.id.layout_assistant_container, "field 'layout_assistant_container'");

        Resources res = source.getResources();
        target.group_send_assistant = res.getString(R.string.group_send_assistant);
        target.group_assistant_no_more_data = res.getString(R.string.group_assistant_no_more_data);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind is rejected rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.create_group_message = null;
        target.pull_to_refresh = null;
        target.layout_assistant_container = null;


        createGroupMessageView.setOnClickListener(null);
        createGroupMessageView = null;


        this.target = null;
    }
}
