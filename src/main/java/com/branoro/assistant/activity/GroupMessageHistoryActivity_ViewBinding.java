/*
 * Binds GroupMessageHistoryActivity's list view and resolves its three strings from the layout's
 * resources. unbind clears only the view field, since the strings hold no view references.
 */
package com.branoro.assistant.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;

public class GroupMessageHistoryActivity_ViewBinding<T extends GroupMessageHistoryActivity> implements Unbinder {
    protected T target;

    @UiThread
    public GroupMessageHistoryActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a PullToRefreshListView.
        target.pull_to_refresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pull_to_refresh'", PullToRefreshListView.class);

        Resources res = source.getResources();
        target.groupSendAssistant = res.getString(R.string.group_send_assistant);
        target.createGroupSend = res.getString(R.string.create_group_send);
        target.group_assistant_no_more_data = res.getString(R.string.group_assistant_no_more_data);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.pull_to_refresh = null;

        this.target = null;
    }
}
