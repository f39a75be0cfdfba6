/*
 * Builds the rows of the ChatPopupMenu: each ChatPopupMenuType becomes a row whose TextView shows
 * item.getString(). A row click reports the anchor view, the anchor position, the clicked row view
 * and its item to the listener, then dismisses the owning menu. The listener is read when rows are
 * bound and the anchor fields when a row is clicked, so all three must be set before the adapter
 * is attached to the list.
 */
package com.branoro.widget.chatpopup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.type.ChatPopupMenuType;

import java.util.List;

public class PopupListAdapter extends RecyclerView.Adapter {

    private List<ChatPopupMenuType> menuItems;

    /**
     * The caller's position of the anchor item, passed unchanged to the listener; it is not the
     * clicked row's index.
     */
    private int anchorPosition;

    private ChatPopupMenu popupHelper;

    private OnPopupListClickListener clickListener;

    public interface OnPopupListClickListener {
        void onPopupListItemClick(View anchorView, int position, View view, ChatPopupMenuType item);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this class's ViewHolder.
        bindItem((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    private View anchorView;

    public PopupListAdapter(ChatPopupMenu popupHelper, List<ChatPopupMenuType> menuItems) {
        this.popupHelper = popupHelper;
        this.menuItems = menuItems;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_pop_item_popup_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The TextView is looked up once per holder and reused on every bind.
        holder.textView = (TextView) view.findViewById(R.id.tv_popup);
        return holder;
    }

    public void bindItem(final ViewHolder holder, int position) {
        final ChatPopupMenuType item = menuItems.get(position);
        holder.textView.setText(item.getString());
        // Rows bound while no listener is set get no click handler at all.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onPopupListItemClick(anchorView, anchorPosition, holder.itemView, item);
                    // Dismissal comes after the callback, so the listener runs while the popup is
                    // still open; ChatPopupMenu's dismiss listener then clears its stored
                    // listener.
                    popupHelper.dismiss();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // menuItems is not null when built by ChatPopupMenu, which rejects null and empty lists
        // first.
        return menuItems.size();
    }

    public OnPopupListClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnPopupListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public int getAnchorPosition() {
        return anchorPosition;
    }

    public void setAnchorPosition(int anchorPosition) {
        this.anchorPosition = anchorPosition;
    }
}
