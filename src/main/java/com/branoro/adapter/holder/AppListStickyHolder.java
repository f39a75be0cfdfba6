/*
 * Holds a sticky section header for the app list and caches only its title TextView, found by
 * com.branoro.R.id.title.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.R;

public class AppListStickyHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public AppListStickyHolder(View itemView) {
        super(itemView);
        titleView=(TextView)itemView.findViewById(R.id.title);
    }
}
