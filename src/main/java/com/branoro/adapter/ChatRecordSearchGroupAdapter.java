/*
 * Shows search results grouped by session, under a fixed chat record title row at position 0. Each
 * row names the session, or shows my PC for the p2p_pc and p2p_mobile scenes. Its text is a
 * count-and-keyword summary when the session has more than one hit, and otherwise the single
 * highlighted snippet, with the sender prefixed in group chats. Each row also sets a divider type
 * for GroupDividerItemDecoration: FULL for the last row and BEGIN for the others. updateResults
 * replaces the data, appendResults adds pages, and clear empties it.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.IMMessageWithGroup;
import com.branoro.widget.GroupDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordSearchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {

    protected static final int TYPE_HEADER = 1;

    protected static final int TYPE_ITEM = 0;

    private List<IMMessageWithGroup> results;

    private Context context;

    private String keyword = "";

    private SidManager sidManager;

    /**
     * The SidManager is supplied by the caller, and its type lookup drives both the text and the
     * avatar of each row.
     */
    public ChatRecordSearchGroupAdapter(Context context, SidManager sidManager) {
        this.context = context;
        this.sidManager = sidManager;
        results = new ArrayList<>();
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
                    .inflate(R.layout.view_adapter_chat_record_search, parent, false);
            ChatRecordSearchHolder holder = new ChatRecordSearchHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            SearchResultHolder viewHolder = (SearchResultHolder) holder;
            viewHolder.textView.setText(context.getString(R.string.chat_record));
        } else {
            final IMMessageWithGroup item = results.get(position - 1);
            ChatRecordSearchHolder viewHolder = (ChatRecordSearchHolder) holder;
            // These two scene values are shown as my PC instead of the group name.
            if (TextUtils.equals(item.getScene(), "p2p_pc")
                    || TextUtils.equals(item.getScene(), "p2p_mobile")) {
                viewHolder.nameView.setText(R.string.my_pc);
            } else {
                viewHolder.nameView.setText(item.getGroupName());
            }
            viewHolder.contentView.setText(StringUtil.setKeywordColor(context, item.getBody(), keyword, R.color.chat_record_tab_indicator));
            // With several hits, the summary is the search label filled with the hit count and the
            // keyword, and the keyword is highlighted inside it; a count of 3 puts 3 into the
            // label.
            if (item.getCount() > 1) {
                viewHolder.contentView.setText(StringUtil.setKeywordColor(context,
                        context.getString(R.string.chat_record_search_label, item.getCount(), keyword),
                        keyword,
                        R.color.chat_record_tab_indicator));
            } else {
                if (sidManager.getType(item.getSId()) == SidType.GROUPCHAT) {
                    viewHolder.contentView.setText(item.getFName());
                    viewHolder.contentView.append(":");
                    viewHolder.contentView.append(StringUtil.setKeywordColor(context,
                            item.getShortText(),
                            keyword,
                            R.color.chat_record_tab_indicator));
                } else {
                    viewHolder.contentView.setText(StringUtil.setKeywordColor(context,
                            item.getShortText(),
                            keyword,
                            R.color.chat_record_tab_indicator));
                }
            }
            switch (sidManager.getType(item.getSId())) {
                case CONTACT:
                    GlideUtil.createContactHead(context, viewHolder.imageView, item);
                    break;
                case GROUPCHAT:
                    GlideUtil.createGroupHead(context,
                            viewHolder.imageView,
                            item.getHeadinfo());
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

            // Positions are the result index plus one, so position results.size() is the last row:
            // with 4 results, row 4 gets FULL and rows 1 to 3 get BEGIN.
            if (position == results.size()) {
                viewHolder.type = GroupDividerItemDecoration.DividerType.FULL;
            }else{
                viewHolder.type = GroupDividerItemDecoration.DividerType.BEGIN;
            }
        }
    }

    @Override
    public int getItemCount() {
        // No results gives zero rows, header included; otherwise one extra row for the header.
        return results.size() == 0 ? 0 : results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Keeps the caller's list itself, which appendResults and clear then change in place.
     */
    public void updateResults(String keyword, List<IMMessageWithGroup> results) {
        this.keyword = keyword;
        this.results = results;
        notifyDataSetChanged();
    }

    public void appendResults(List<IMMessageWithGroup> list) {
        // A null or empty page changes nothing and posts no notification.
        if (list == null || list.isEmpty()) {
            return;
        }
        int pos = results.size();
        results.addAll(list);
        // From empty, the header and the new rows appear together, so list.size() + 1 rows are
        // inserted at 0: a first page of 3 inserts 4 rows.
        if (pos == 0) {
            notifyItemRangeInserted(0, list.size() + 1);
        } else {
            notifyItemRangeInserted(pos + 1, list.size());
        }
    }

    @Override
    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    public int getResultCount() {
        return results.size();
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessageWithGroup item);
    }
}
