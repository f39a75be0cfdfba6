/*
 * Shows contact search results in a RecyclerView as one header row followed by one row per
 * OrganizationUser, with the search keyword coloured inside each name. Position 0 is always the
 * header, and position p shows items.get(p - 1). With no results the adapter reports zero rows, so
 * the header disappears too. updateResults replaces the keyword and the list, appendResults adds a
 * page and announces only the inserted rows, and clear empties the list for MergeAdapter.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.OrganizationSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.CommonUtils;
import com.branoro.widget.GroupDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrganizationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_ITEM = 1;
    protected static final int VIEW_TYPE_HEADER = 0;

    private Context context;

    private String keyword = "";
    private List<OrganizationUser> items;
    private OnItemClickListener onItemClickListener;

    public OrganizationSearchAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public interface OnItemClickListener {
        void onItemClick(OrganizationUser user);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_search_result_header, parent, false));
        } else {
            return new OrganizationSearchHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_chat_record_search, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            ((SearchResultHolder) holder).textView.setText(R.string.search_contact_label);
        } else {
            OrganizationSearchHolder contactHolder = (OrganizationSearchHolder) holder;
            // Shift past the header: adapter position 1 shows the first user.
            final OrganizationUser user = items.get(position - 1);

            GlideUtil.createContactHead(context, contactHolder.headView, user.getUid());

            // The shown name is built from getCn and getEn, and any occurrence of the current
            // keyword in it is coloured.
            contactHolder.nameView.setText(StringUtil.setKeywordColor(context,CommonUtils.getShowName(contactHolder.nameView.getContext().getApplicationContext(),
                    user.getCn(), user.getEn()), keyword, R.color.chat_record_tab_indicator));
            contactHolder.positionView.setVisibility(TextUtils.isEmpty(user.getPositionname()) ? View.GONE : View.VISIBLE);

            //显示职位
            contactHolder.positionView.setText(user.getPositionname());

            contactHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(user);
                    }
                }
            });

            // position equals items.size() only on the last user row, for example position 3 when
            // there are 3 users. That row gets a FULL divider and every other row gets BEGIN.
            if (position == items.size()) {
                contactHolder.dividerType = GroupDividerItemDecoration.DividerType.FULL;
            } else {
                contactHolder.dividerType = GroupDividerItemDecoration.DividerType.BEGIN;
            }

        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, but only when there is at least one result.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }


    public int getItemListSize() {
        return items.size();
    }

    /**
     * The given list is kept itself, not copied, so a later appendResults or clear changes the
     * caller's list; the whole list is then refreshed.
     */
    public void updateResults(String keyword, List<OrganizationUser> items) {
        this.keyword = keyword;
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendResults(List<OrganizationUser> records) {
        // A null or empty page changes nothing and sends no notification.
        if (records == null || records.isEmpty()) {
            return;
        }
        int orginalCount = this.items.size();
        this.items.addAll(records);
        // With no earlier results the header appears as well, so the range starts at 0 and
        // includes it: 2 new users insert rows 0 to 2. Otherwise rows start after the header and
        // the old items: 3 old users plus 2 new insert positions 4 and 5.
        notifyItemRangeInserted(orginalCount == 0 ? 0 : orginalCount + 1, records.size() + (orginalCount == 0 ? 1 : 0));
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
