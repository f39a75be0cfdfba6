/*
 * Connects ReceivedActivity to its layout. The constructor looks up the empty layout and the
 * pull-to-refresh list in the given source view, failing if either is absent, and reads the two
 * string resources into the activity's fields. unbind nulls both view fields and the target, so a
 * second call throws because the target is already cleared.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.luckymoney.R;

public class ReceivedActivity_ViewBinding<T extends ReceivedActivity> implements Unbinder {

    protected T target;

    @UiThread
    public ReceivedActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
        target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);

        Resources res = source.getResources();
        target.lm_received_luckymoney = res.getString(R.string.lm_received_luckymoney);
        target.lm_spread_year = res.getString(R.string.lm_spread_year);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.empty_layout = null;
        target.pullToRefreshListView = null;

        this.target = null;
    }
}
