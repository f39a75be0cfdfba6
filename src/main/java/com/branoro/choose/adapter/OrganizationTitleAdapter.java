/*
 * RecyclerView adapter that shows a row of organization node names. Each item's name falls back to
 * a string resource when it is empty. The first item hides its arrow, and only the last item shows
 * its line. setNodes copies nodes into the adapter's own list, and item clicks report the adapter
 * position to an optional listener.
 */
package com.branoro.choose.adapter;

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

public class OrganizationTitleAdapter extends RecyclerView.Adapter {

    Context context;

    private List<OrganizationNode> nodes;

    public OrganizationTitleAdapter(Context context) {
        this.context = context;
        initNodes();
    }

    void initNodes() {
        this.nodes = new ArrayList<>();
    }

    /**
     * Replaces the contents, and null just empties the list. It does not notify, so callers must
     * call notifyDataSetChanged.
     */
    public void setNodes(Collection<OrganizationNode> nodes) {
        this.nodes.clear();
        if (nodes != null) {
            this.nodes.addAll(nodes);
        }
    }

    public void clearNodes() {
        this.nodes.clear();
    }

    /**
     * Returns the live internal list, so changes made to it alter what the adapter shows.
     */
    public List<OrganizationNode> getNodes() {
        return nodes;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int itemType) {
        //实例化ViewHolder并返回，将布局添加到ViewHolder中
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_title_list_item, parent, false);
        // Overrides the inflated parameters: width wraps the content and height fills the parent.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(itemView);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        final OrganizationNode node = nodes.get(position);
        if (node != null) {
            if (TextUtils.isEmpty(node.getName())) {
                holder.titleText.setText(context.getString(R.string.midea));
            } else {
                holder.titleText.setText(node.getName());
            }

            // With three nodes, position 0 has no arrow or line, position 1 shows the arrow, and
            // position 2 shows both. A single node shows only the line.
            boolean isLast = (getItemCount() - 1) == position;
            holder.arrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.line.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        View arrow;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(com.branoro.wrap.R.id.title_tv);
            arrow = itemView.findViewById(R.id.arrow);
            line = itemView.findViewById(R.id.line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a layout
                        // change, and it is passed on unchanged.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }
}
