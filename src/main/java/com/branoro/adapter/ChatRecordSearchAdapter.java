/*
 * Shows message search results from many sessions, with one header row at position 0 showing the
 * match count and keyword, then one row per result. An adapter position is the result index plus
 * one, and with no results the list has no rows at all, header included. updateResults replaces
 * the list and keyword, appendResults adds a page, and clear empties it as part of
 * MergeAdapter.Call. Each row's avatar and text depend on the session type that SidManager
 * reports.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.IMMessageWithGroup;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {

    protected static final int TYPE_HEADER = 1;

    protected static final int TYPE_ITEM = 0;

    /**
     * updateResults stores the caller's list itself, so appendResults and clear then change that
     * same list.
     */
    private List<IMMessageWithGroup> results;

    private Context context;

    /**
     * Starts empty so the header and highlighting have a value before the first updateResults
     * call.
     */
    private String keyword = "";

    /**
     * The total passed to updateResults and shown in the header; it can differ from the number of
     * rows loaded.
     */
    private int matchCount;

    private SidManager sidManager;

    public ChatRecordSearchAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
        sidManager = MIMClient.getManager(SidManager.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_search_result_header,
                            parent, false);
            SearchResultHolder holder = new SearchResultHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_chat_record_search,
                            parent, false);
            ChatRecordSearchHolder holder = new ChatRecordSearchHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            SearchResultHolder viewHolder = (SearchResultHolder) holder;
            viewHolder.textView.setText(viewHolder.itemView.getContext()
                    .getString(R.string.chat_record_search_label,
                            matchCount,
                            keyword));
        } else {
            // Minus one skips the header: position 1 shows result 0.
            final IMMessageWithGroup item = results.get(position - 1);
            ChatRecordSearchHolder viewHolder = (ChatRecordSearchHolder) holder;
            viewHolder.nameView.setText(item.getGroupName());
            // Contacts show the highlighted snippet, and group chats prefix it with the sender
            // name and a colon. Any other type sets neither the avatar nor the content, so a
            // recycled holder keeps what it showed before.
            switch (sidManager.getType(item.getSId())) {
                case CONTACT:
                    GlideUtil.createContactHead(context,
                            viewHolder.imageView,
                            item.getFId());
                    viewHolder.contentView.setText(
                            StringUtil.setKeywordColor(viewHolder.itemView.getContext(),
                            item.getShortText(),
                            keyword,
                            R.color.chat_record_tab_indicator));
                    break;
                case GROUPCHAT:
                    GlideUtil.createGroupHead(context, viewHolder.imageView, item.getHeadinfo());
                    viewHolder.contentView.setText(item.getFName());
                    viewHolder.contentView.append(":");
                    viewHolder.contentView.append(StringUtil.setKeywordColor(viewHolder.itemView.getContext(),
                            item.getShortText(),
                            keyword,
                            R.color.chat_record_tab_indicator));
                    break;
                default:
                    break;
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // No results gives zero rows, so the header is hidden too; 3 results give 4 rows.
        return results.size() == 0 ? 0 : results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    public void updateResults(int count, String keyword, List<IMMessageWithGroup> results) {
        this.matchCount = count;
        this.keyword = keyword;
        this.results = results;
        notifyDataSetChanged();
    }

    public void appendResults(List<IMMessageWithGroup> list) {
        // From empty, the header appears along with the rows, so everything is refreshed.
        // Otherwise rows are inserted after the header: with 5 results, appending 3 inserts at
        // position 6 for 3 rows, covering 6 to 8.
        int pos = results.size();
        results.addAll(list);
        if (pos == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(pos + 1, list.size());
        }
    }

    public int getResultCount() {
        return results.size();
    }

    @Override
    public void clear() {
        // Clearing also hides the header, because getItemCount becomes 0.
        results.clear();
        notifyDataSetChanged();
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessageWithGroup item);
    }
}
