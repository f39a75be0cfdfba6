/*
 * Holds one "add" cell of a chat grid and caches its label TextView and icon ImageView. The two
 * ids come from com.branoro.connect.R and com.branoro.R.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class ChadAddGridHolder extends RecyclerView.ViewHolder {
    public TextView addItemView;
    public ImageView iconView;

    public ChadAddGridHolder(View itemView) {
        super(itemView);
        addItemView = (TextView) itemView.findViewById(R.id.tv_chat_add_item);
        iconView = (ImageView) itemView.findViewById(com.branoro.R.id.icon);
    }
}
