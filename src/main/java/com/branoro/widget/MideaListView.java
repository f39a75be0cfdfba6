/*
 * A ListView measured with a near-unlimited AT_MOST height, so it takes the height of all its rows
 * together; scrolling is left to the enclosing ScrollView.
 */
package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for use inside a ScrollView.
 */
public class MideaListView extends ListView {

    public MideaListView(Context context) {
        super(context);
    }

    public MideaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MideaListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits beside the mode bits; AT_MOST makes the
        // list add up the height of every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
