/*
 * Treats the entire row view as its TextView. The cast throws ClassCastException if the inflated
 * root is any other type.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class SearchResultHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public SearchResultHolder(View itemView) {
        super(itemView);
        textView = (TextView)itemView;
    }
}
