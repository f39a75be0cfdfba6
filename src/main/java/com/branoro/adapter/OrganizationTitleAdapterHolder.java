/*
 * Renders organization nodes as a row of titles in list order, with an arrow view on every title
 * except the first and the line view visible only on the last. Callers fill it with replaceNodes
 * or clearNodes and must notify the adapter themselves, since neither call refreshes the view.
 * Taps report the tapped view and its adapter position, so the caller can find the node in
 * getNodes.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.model.OrganizationNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationTitleAdapterHolder extends RecyclerView.Adapter {
    Context context;
    private List<OrganizationNode> nodes;
    private OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTitle((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }

    public OrganizationTitleAdapterHolder(Context context) {
        this.context = context;
        this.initNodes();
    }

    void initNodes() {
        nodes = new ArrayList<>();
    }

    /**
     * Copies the given nodes into the adapter's own list, and a null argument just empties it; no
     * notification is sent.
     */
    public void replaceNodes(Collection<OrganizationNode> items) {
        nodes.clear();
        if (items != null) {
            nodes.addAll(items);
        }
    }

    public void clearNodes() {
        nodes.clear();
    }

    public List<OrganizationNode> getNodes() {
        return nodes;
    }

    public ViewHolder createTitleHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_title_list_item, parent, false);
        // Replaces the inflated layout params so each title is only as wide as its content and
        // fills the row's height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listItem.setLayoutParams(layoutParams);
        return new ViewHolder(listItem);
    }

    public void bindTitle(ViewHolder holder, int position) {
        OrganizationNode node = nodes.get(position);
        if (node != null) {
            if (TextUtils.isEmpty(node.getName())) {
                // A node with an empty or null name falls back to a fixed string resource.
                holder.titleView.setText(context.getString(R.string.midea));
            } else {
                holder.titleView.setText(node.getName());
            }
            // With 3 nodes, position 2 is the last one and the only one whose line view is
            // visible.
            boolean isLast = (getItemCount() - 1) == position;
            //第一个隐藏右边箭头
            holder.arrowView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.lineView.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View arrowView;
        View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.title_tv);
            arrowView = itemView.findViewById(R.id.arrow);
            lineView = itemView.findViewById(R.id.line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition returns NO_POSITION (-1) if the holder is tapped
                        // while the data is changing, and the listener receives that value as it
                        // is.
                        onItemClickListener.onItemClick(v, ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }
}
