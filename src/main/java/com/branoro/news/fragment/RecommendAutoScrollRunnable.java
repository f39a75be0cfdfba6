/*
 * Posted to the UI thread, it advances the banner's pager by one item; it does nothing while the
 * banner or its pager is null.
 */
package com.branoro.news.fragment;

class RecommendAutoScrollRunnable implements Runnable {
    final RecommendAutoScrollTask task;

    RecommendAutoScrollRunnable(RecommendAutoScrollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.fragment.banner != null && task.fragment.banner.getVp() != null) {
            task.fragment.banner.getVp().setCurrentItem(task.fragment.banner.getVp().getCurrentItem() + 1);
        }
    }
}
