/*
 * Wraps a search history row and keeps no fields, so any binding goes through itemView.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SearchHistoryHolder extends RecyclerView.ViewHolder {
    public SearchHistoryHolder(View itemView) {
        super(itemView);
    }
}
