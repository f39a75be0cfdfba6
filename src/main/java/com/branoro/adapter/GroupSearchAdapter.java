/*
 * Lists team search results in a RecyclerView under a single header row and highlights the search
 * keyword in each team name. Position 0 is the header whenever any team is present, so adapter
 * positions run one ahead of list indexes. updateSearch replaces the results, appendTeams adds
 * more and clear empties them, and each sends a matching change notice.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.GroupSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.widget.GroupDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    Context context;

    /**
     * Values returned by getItemViewType. onCreateViewHolder inflates the header layout for
     * TYPE_HEADER and a team row otherwise.
     */
    protected static final int TYPE_HEADER = 0x01;

    protected static final int TYPE_ITEM = 0x00;

    private OnItemClickListener itemClickListener;

    private String keyword = "";

    private List<TeamInfo> teams;

    public GroupSearchAdapter(Context context) {
        this.context = context;
        this.teams = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false));
        }

        return new GroupSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int location) {
        if (holder instanceof SearchResultHolder) {
            SearchResultHolder textHolder = (SearchResultHolder) holder;
            textHolder.textView.setText(context.getString(R.string.search_group_label));
        } else {
            GroupSearchHolder itemHolder = (GroupSearchHolder) holder;
            // Position 1 maps to teams index 0 because the header takes position 0.
            final TeamInfo team = teams.get(location - 1);

            GlideUtil.createGroupHead(context, itemHolder.headImage, team.getHeadinfo());
            itemHolder.nameView.setText(StringUtil.setKeywordColor(context, team.getName(), keyword, R.color.chat_record_tab_indicator));

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(team);
                    }
                }
            });
            // The last row gets a FULL divider and every other row a BEGIN one. With 3 teams,
            // position 3 is FULL and positions 1 and 2 are BEGIN.
            itemHolder.dividerType = location == getItemCount() - 1 ? GroupDividerItemDecoration.DividerType.FULL : GroupDividerItemDecoration.DividerType.BEGIN;
        }

    }


    @Override
    public int getItemCount() {
        // There is no header when there are no teams: 0 teams gives 0 rows, and 3 teams gives 4.
        return teams.size() == 0 ? 0 : teams.size() + 1;
    }

    public int getTeamCount() {
        return teams.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * 更新搜索结果
     *
     * @param keyword 要搜索的关键词
     * @param result  搜索结果
     */
    public void updateSearch(String keyword, List<TeamInfo> result) {
        this.keyword = keyword;
        // The given list is kept by reference and later changed in place by appendTeams and clear.
        this.teams = result;
        notifyDataSetChanged();
    }

    /**
     * 追加组数据
     *
     * @param teams
     */
    public void appendTeams(List<TeamInfo> teams) {
        if (teams != null && !teams.isEmpty()) {
            int size = this.teams.size();
            this.teams.addAll(teams);
            // Appending into an empty list also brings in the header, so adding 3 teams inserts 4
            // rows from position 0. Otherwise the new rows start after the header and the old
            // teams: with 5 teams and 3 more, 3 rows are inserted at position 6.
            notifyItemRangeInserted(size == 0 ? 0 : size + 1, size == 0 ? teams.size() + 1 : teams.size());
        }
    }

    @Override
    public void clear() {
        this.teams.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(TeamInfo team);
    }
}
