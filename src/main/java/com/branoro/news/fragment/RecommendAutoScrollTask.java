/*
 * Timer tick for the banner auto-scroll: a TimerTask runs off the main thread, so it hands the
 * page step to the activity's UI thread, and skips it when there is no activity or the activity is
 * finishing.
 */
package com.branoro.news.fragment;

import java.util.TimerTask;

class RecommendAutoScrollTask extends TimerTask {
    final RecommendFragment fragment;

    RecommendAutoScrollTask(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if ((fragment.mActivity != null) && (!fragment.mActivity.isFinishing())) {
            fragment.mActivity.runOnUiThread(new RecommendAutoScrollRunnable(this));
        }
    }
}
