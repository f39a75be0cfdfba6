/*
 * Lists link messages under month headers, using the row building and item list inherited from
 * ChatRecordStickyAdapter. View type 1 gets the sticky header layout and shows its date text;
 * other rows use the link layout.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordLinkHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.connect.R;
import com.branoro.im.sdk.model.IMMessage;

public class ChatRecordLinkAdapter extends ChatRecordStickyAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 marks a month header row; any other value gets a link row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_chat_record_sticky_header,
                            parent, false);
            return new ChatRecordStickyHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_chat_record_link,
                            parent, false);
            ChatRecordLinkHolder holder = new ChatRecordLinkHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickyItem item = items.get(position);
        if (holder instanceof ChatRecordStickyHolder) {
            ChatRecordStickyHolder viewHolder = (ChatRecordStickyHolder) holder;
            // A header row's data is its date text, shown through toString.
            viewHolder.titleView.setText(item.data.toString());
        } else {
            IMMessage message = (IMMessage) item.data;
            ChatRecordLinkHolder viewHolder = (ChatRecordLinkHolder) holder;

        }
    }
}
