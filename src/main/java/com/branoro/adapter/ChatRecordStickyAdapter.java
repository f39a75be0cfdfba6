/*
 * Turns IM messages into a flat list of StickyItems for a RecyclerView, putting a header item
 * before each run of messages whose timestamps format to a new year-month. Each item records the
 * index of its header, and subclasses supply the views. lastDate and lastHeaderPosition persist
 * across addMessages calls, so an appended batch that continues the last month gets no new header.
 * setMessages resets them first.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.branoro.commonui.util.TimeUtil;
import com.branoro.im.sdk.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatRecordStickyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    /**
     * Formatted month of the most recent header, compared with each message to decide whether a
     * new header is needed.
     */
    String lastDate = "";
    int headerCount = 0;
    int lastHeaderPosition = 0;
    protected List<StickyItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).header ? TYPE_HEADER : TYPE_ITEM;
    }


    /**
     * Clears the items and the header bookkeeping before building, so header indexes restart from
     * 0; addMessages skips this reset.
     */
    public void setMessages(List<IMMessage> messages) {
        items.clear();
        lastDate = "";
        headerCount = 0;
        lastHeaderPosition = 0;
        addMessages(messages);
    }


    public void addMessages(List<IMMessage> messages) {
        buildItems(messages);
        notifyDataSetChanged();
    }

    public void buildItems(List<IMMessage> messages) {
        for (int i = 0; i < messages.size(); i++) {
            IMMessage m = messages.get(i);
            String date = TimeUtil.formatDateToYM(m.getMillisTimestamp());
            if (!TextUtils.equals(lastDate, date)) {
                // The header's index in items is items.size() before it is added. For months A, A, B,
                // A's header is at 0 and B's is at 3.
                lastHeaderPosition = items.size();
                lastDate = date;
                headerCount++;
                items.add(new StickyItem(lastHeaderPosition, true, date));
            }
            // Message rows carry the index of the header above them, not their own index.
            items.add(new StickyItem(lastHeaderPosition, false, m));
        }
    }


    public List<StickyItem> getItems() {
        return items;
    }


    public static class StickyItem {
        public int position;
        public boolean header;
        public Object data;

        public StickyItem(int position, boolean header, Object data) {
            this.position = position;
            this.header = header;
            this.data = data;
        }
    }
}
