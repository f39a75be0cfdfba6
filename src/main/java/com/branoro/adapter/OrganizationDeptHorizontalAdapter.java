/*
 * Shows organization nodes by name, one view_chooser_groups_item per node, from a list the adapter
 * owns. setNodes copies the given collection into that list. Taps are reported by position through
 * a click listener that each ViewHolder installs once when it is created. Callers must notify the
 * adapter after setNodes or clearNodes.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.OrganizationNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationDeptHorizontalAdapter extends RecyclerView.Adapter {

    Context context;
    SidManager sidManager;
    LayoutInflater inflater;
    List<OrganizationNode> nodes;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OrganizationDeptHorizontalAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sidManager = MIMClient.getManager(SidManager.class);
        nodes = new ArrayList<>();
    }

    /**
     * Replaces the contents by copying, so later changes to the caller's collection do not affect
     * the adapter. A null argument just clears the list. The view is not notified.
     */
    public void setNodes(Collection<OrganizationNode> datas) {
        nodes.clear();
        if (datas != null) {
            nodes.addAll(datas);
        }
    }

    public void clearNodes() {
        nodes.clear();
    }

    /**
     * Returns the internal list itself, so changes made through it alter what the adapter shows.
     */
    public List<OrganizationNode> getNodes() {
        return nodes;
    }

    public ViewHolder createNodeHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout parameters declared on the item's root are
        // not applied.
        View view = inflater.inflate(R.layout.view_chooser_groups_item, null);
        return new ViewHolder(view);
    }

    public void bindNodeHolder(ViewHolder holder, int position) {
        OrganizationNode node = nodes.get(position);
        if (node != null) {
            holder.nameView.setText(node.getName());
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNodeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNodeHolder((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View delView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
            delView = itemView.findViewById(R.id.del);
            // The listener is set once per holder and reads the position at click time, so it
            // stays correct after the holder is rebound to another node.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, ViewHolder.this.getPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
