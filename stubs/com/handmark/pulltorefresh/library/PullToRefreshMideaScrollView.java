// Stand-in for this app's PullToRefresh fork: pull-to-refresh around a MideaScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshMideaScrollView extends PullToRefreshBase<MideaScrollView> {

    public PullToRefreshMideaScrollView(Context context) {
        super(context);
    }

    public PullToRefreshMideaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshMideaScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshMideaScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected MideaScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new MideaScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }
}
