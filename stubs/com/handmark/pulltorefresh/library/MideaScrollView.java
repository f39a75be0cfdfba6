// Stand-in for the ScrollView of this app's PullToRefresh fork: a ScrollView that reports when
// scrolling starts and when it has stopped (no position change for 100 ms).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MideaScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollStart();

        void onScrollStopped();
    }

    private static final int STOP_DELAY_MS = 100;

    private OnScrollListener onScrollListener;
    private boolean scrolling;
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            if (onScrollListener != null) {
                onScrollListener.onScrollStopped();
            }
        }
    };

    public MideaScrollView(Context context) {
        super(context);
    }

    public MideaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!scrolling) {
            scrolling = true;
            if (onScrollListener != null) {
                onScrollListener.onScrollStart();
            }
        }
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY_MS);
    }
}
