/*
 * A horizontal row of equal-width tabs, one per TABS label, built in the constructor. A tap
 * restyles every tab so that only the chosen one is filled, then passes its index (0 to 3, in
 * label order) to the listener. The first tab is selected at construction without telling any
 * listener, and mSelected keeps the current index.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Segmented tabs of the mail search: sender, recipient, subject, all. Tapping a tab selects it and
 * reports its position.
 */
public class Segment extends LinearLayout {
    /**
     * The order of this array fixes the positions that onTabChanged reports.
     */
    private static final String[] TABS = {"发件人", "收件人", "主题", "全部"};

    public interface OnTabChangedListener {
        void onTabChanged(int tabPosition);
    }

    private OnTabChangedListener mListener;
    private int mSelected;

    public Segment(Context context) {
        this(context, null);
    }

    public Segment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            // Copied into a final local so that the click listener can capture this tab's index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (mListener != null) {
                        mListener.onTabChanged(position);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally among the four tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs before any listener can be set, so the initial selection triggers no callback.
        select(0);
    }

    /**
     * Assumes every child is a TextView, so any other child view added to this layout would fail
     * the cast here.
     */
    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == mSelected ? Color.WHITE : Color.parseColor("#2D8CF0"));
            tab.setBackgroundColor(i == mSelected ? Color.parseColor("#2D8CF0") : Color.TRANSPARENT);
        }
    }

    /**
     * Passing null stops the callbacks; taps still change the selection.
     */
    public void setOnTabChangedListener(OnTabChangedListener listener) {
        mListener = listener;
    }
}
