// Stand-in for the handmark Android-PullToRefresh library: the header/footer shown while pulling
// (a label plus a spinner while refreshing).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * This stub shows only a text label and a small spinner. The library's loading layout also has an
 * indicator image that rotates or flips as the user pulls, which is not drawn here.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final TextView label;
    private final ProgressBar spinner;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading...";

    LoadingLayout(Context context, boolean start) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setVisibility(View.GONE);
        addView(spinner);
        label = new TextView(context);
        label.setPadding(pad / 2, 0, 0, 0);
        addView(label);
        if (!start) {
            pullLabel = "Pull to load more";
        }
        reset();
    }

    void reset() {
        spinner.setVisibility(View.GONE);
        label.setText(pullLabel);
    }

    void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    void pullToRefresh() {
        label.setText(pullLabel);
    }

    void refreshing() {
        spinner.setVisibility(View.VISIBLE);
        label.setText(refreshingLabel);
    }

    CharSequence getLabel() {
        return label.getText();
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        if (spinner.getVisibility() != View.VISIBLE) {
            label.setText(pullLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        if (spinner.getVisibility() == View.VISIBLE) {
            label.setText(refreshingLabel);
        }
    }
}
