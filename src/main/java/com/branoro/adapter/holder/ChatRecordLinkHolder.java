/*
 * Wraps a link row view for the chat record list without caching any child views.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChatRecordLinkHolder extends RecyclerView.ViewHolder {
    public ChatRecordLinkHolder(View itemView) {
        super(itemView);
    }
}
