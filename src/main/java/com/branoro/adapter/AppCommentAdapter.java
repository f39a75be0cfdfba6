/*
 * Shows comments in a RecyclerView: one header row at position 0 with a total count, then one row
 * per comment. getItemCount adds the header only when there are comments, getItemViewType marks
 * position 0 as the header, and onBindViewHolder subtracts one from the position to index the
 * list. setCommentCount stores the header number without notifying, so the header shows a new
 * value only when it is next bound, for example after setComments or appendComments notifies.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branoro.adapter.holder.AppCommentHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.rest.result.Comment;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int HEADER_TYPE = 0;
    protected static final int ITEM_TYPE = 1;

    private List<Comment> comments = new ArrayList<>();
    /**
     * Number shown in the header. It is set apart from the list, so it need not equal
     * comments.size().
     */
    private int commentCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_TYPE:
                return new SearchResultHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_search_result_header, parent, false));
            case ITEM_TYPE:
            default:
                return new AppCommentHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_app_comment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            SearchResultHolder headerHolder = (SearchResultHolder) holder;
            headerHolder.textView.setText(headerHolder.itemView.getContext()
                    .getString(R.string.comment_count_format, commentCount));
        } else {
            AppCommentHolder appCommentHolder = (AppCommentHolder) holder;
            // position 0 is the header
            Comment comment = comments.get(position - 1);
            appCommentHolder.nameView.setText(comment.getModifiedUserName());
            appCommentHolder.commentView.setText(comment.getComment());
            appCommentHolder.timeView.setText(comment.getModifiedTime());
            GlideUtil.createContactHead(holder.itemView.getContext(),
                    appCommentHolder.headImageView, comment.getModifiedUser());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header type. When there are no comments getItemCount returns 0,
        // so no position is requested at all.
        return position == 0 ? HEADER_TYPE : ITEM_TYPE;
    }

    @Override
    public int getItemCount() {
        // With no comments even the header is hidden. Otherwise, for example, 3 comments give 4
        // rows.
        if (comments.size() == 0) {
            return 0;
        }
        return 1 + comments.size();
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setComments(List<Comment> comments) {
        // Keeps the caller's list itself, so later appendComments calls add into that same list.
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void appendComments(List<Comment> comments) {
        int size = this.comments.size();
        this.comments.addAll(comments);
        // If the list was empty before, the header and the new rows are all inserted from 0.
        // Appending 3 to an empty list reports 4 items at 0, and appending an empty list reports 0
        // items.
        if (size == 0) {
            // The header appears together with the first comments.
            notifyItemRangeInserted(0, this.comments.isEmpty() ? 0 : this.comments.size() + 1);
        } else {
            // New rows go after the header and the old rows. With 5 existing and 3 appended, this
            // reports 3 items starting at 6.
            notifyItemRangeInserted(size + 1, this.comments.size() - size);
        }
    }
}
