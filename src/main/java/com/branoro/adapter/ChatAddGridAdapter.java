/*
 * Shows a grid of ChatAddModelType entries, each with a label and icon from the entry's resource
 * ids, and forwards taps to one listener. setItems replaces the whole list and triggers a full
 * rebind.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChadAddGridHolder;
import com.branoro.connect.R;
import com.branoro.type.ChatAddModelType;

import java.util.ArrayList;
import java.util.List;

public class ChatAddGridAdapter extends RecyclerView.Adapter {
    /**
     * Package-private, so code in the same package can replace it without notifying.
     */
    List<ChatAddModelType> items;
    OnItemClickListener onItemClickListener;
    private Context context;

    public ChatAddGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChadAddGridHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ChadAddGridHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's.
        ChadAddGridHolder holder = new ChadAddGridHolder(LayoutInflater.from(context).inflate(R.layout.chat_add_grid_item, parent, false));
        return holder;
    }

    public void bindItem(final ChadAddGridHolder holder, final int position) {
        final ChatAddModelType item = items.get(position);
        holder.addItemView.setText(item.getNameRes());
        holder.iconView.setImageResource(item.getImgRes());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reads the position at click time rather than the bound one, so it follows
                    // later moves. It can be RecyclerView.NO_POSITION (-1) if the item was removed
                    // before layout updated.
                    onItemClickListener.onItemClickListener(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ChatAddModelType> items) {
        // Keeps the caller's list itself, so later changes the caller makes show up on the next
        // rebind.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(ChatAddModelType item, int pos);
    }
}
