package com.branoro.schedule.listener;

import android.view.View;

/**
 * A day was tapped; date is "yyyy-MM-dd".
 */
public interface OnCalendarClickListener {
    void click(View view, String date);
}
