/*
 * Backs a ListView-style picker of department nodes in an organization tree, drawing each
 * department row as a name label plus a checkbox and sending taps on either to one
 * OnClickRightOrLeft callback. Selection lives in the selectedIds list handed in by
 * setSelectedIds, and toggleNode edits it. parentIds records the parent of each selected
 * department so that those parent rows hide their checkbox, while arrowIds marks unselected
 * departments whose label shows a right arrow and stays enabled. The adapter registers itself on
 * the default EventBus when built, so unregisterEventBus must be called when it is no longer used.
 * Group delete events arrive on the main thread, drop the deleted node from the selection and then
 * refresh the list.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.events.ConnectEvent;
import com.branoro.model.OrganizationNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 组织架构部门选择列表适配器
 */
public class OrganizationGroupsAdapter extends McBaseAdapter<OrganizationNode> {
    private static final int VIEW_TYPE_DEPART = 0;
    private static final int VIEW_TYPE_USER = 1;

    private OnClickRightOrLeft onClickRightOrLeft;
    /**
     * Ids of departments whose label gets the right arrow and stays enabled while unselected;
     * setArrowIds replaces the whole set with the caller's own set.
     */
    private Set<String> arrowIds = new HashSet<>();
    private List<String> disabledIds;
    /**
     * Null until setSelectedIds is called. While it is null, getView leaves the checked and
     * enabled states as they were, checkbox taps are ignored and toggleNode does nothing. The
     * caller's list is kept by reference, so changes here show up in that list.
     */
    private List<String> selectedIds;
    //已选部门的上级部门id
    private List<String> parentIds = new ArrayList<>();
    /**
     * Registering here keeps every instance subscribed, and held by the bus, until
     * unregisterEventBus is called.
     */
    public OrganizationGroupsAdapter() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void setArrowIds(Set<String> arrowIds) {
        this.arrowIds = arrowIds;
    }

    public void setOnClickRightOrLeft(OnClickRightOrLeft onClickRightOrLeft) {
        this.onClickRightOrLeft = onClickRightOrLeft;
    }

    @Override
    public int getItemViewType(int position) {
        OrganizationNode node = getItem(position);
        // Any type other than USER counts as a department row.
        return node.getType() == OrganizationNode.NodeType.USER ? VIEW_TYPE_USER : VIEW_TYPE_DEPART;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here USER and
        // department.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        OrganizationGroupsItemHolder holder;
        // Views are inflated only when no recycled view is passed in; the holder is stored as the
        // tag so later binds reuse the child views already looked up.
        if (convertView == null) {

            holder = new OrganizationGroupsItemHolder();
            switch (viewType) {
                case VIEW_TYPE_USER:
                    break;
                case VIEW_TYPE_DEPART:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_groups_item, parent, false);
                    holder.titleView = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
                    holder.checkBox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (OrganizationGroupsItemHolder) convertView.getTag();
        }
        final OrganizationNode node = getItem(position);
        // Only department nodes are bound; for a null node or any other type the view is returned
        // as created or recycled.
        if (node != null && node.getType() == OrganizationNode.NodeType.DEPART) {
            String nodeId = node.getId();

            holder.titleView.setText(node.getName());
            // Label taps report isCheckBox false. A disabled view does not deliver clicks, so
            // while selectedIds is set only unselected departments in arrowIds reach the callback
            // this way.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickRightOrLeft != null) {
                        onClickRightOrLeft.onClick(node, view, false);
                    }
                }
            });
            //已有下级部门被选中的部门不显示复选框
            if (parentIds.contains(nodeId)) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            // Each branch sets both the arrow and the enabled state, so a recycled view never
            // keeps the previous row's look. A selected department loses its arrow and label tap,
            // an unselected one in arrowIds gets both, and any other department gets neither.
            if (selectedIds != null) {
                boolean selected = selectedIds.contains(nodeId);
                holder.checkBox.setChecked(selected);
                if (selected) {
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.titleView.setEnabled(false);
                } else if (arrowIds.contains(node.getId())) {
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.branoro.R.drawable.mc_ic_right_arrow, 0);
                    holder.titleView.setEnabled(true);
                } else {
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.titleView.setEnabled(false);
                }
            }
            // The CheckBox flips its own checked state when tapped, but the adapter's selection
            // changes only if the callback calls toggleNode. The next bind resets the box from
            // selectedIds.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIds != null && onClickRightOrLeft != null) {
                        onClickRightOrLeft.onClick(node, view, true);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 切换部门的选中状态
     */
    public void toggleNode(OrganizationNode node) {
        // Adds the id if absent and otherwise removes it; a non-empty parent id is added or
        // removed alongside it, one copy at a time. Because parentIds is a list, two selected
        // children of one parent add that parent twice, and clearing one child removes only one
        // copy. The parent's checkbox therefore stays hidden until its last selected child is
        // cleared. No refresh happens here, so the caller must call notifyDataSetChanged.
        String nodeId = node.getId();
        String parendId = node.getParent() == null ? null : node.getParent().getId();
        if (selectedIds != null) {
            if (!selectedIds.contains(nodeId)) {
                selectedIds.add(nodeId);
                if (!TextUtils.isEmpty(parendId)) {
                    parentIds.add(parendId);
                }
            } else {
                selectedIds.remove(nodeId);
                if (!TextUtils.isEmpty(parendId)) {
                    parentIds.remove(parendId);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectEvent.GroupDeleteEvent event) {
        boolean wasSelected = false;
        if (event.getOrganizationNode() != null && selectedIds != null) {
            String id = event.getOrganizationNode().getId();
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
                wasSelected = true;
            }
        }
        if (wasSelected && event.getOrganizationNode().getParent()!=null){
            String parentId = event.getOrganizationNode().getParent().getId();
            if (parentIds.contains(parentId)) {
                parentIds.remove(parentId);
            }
        }
        notifyDataSetChanged();
    }

    public List<String> getDisabledIds() {
        return disabledIds;
    }

    public void setDisabledIds(List<String> disabledIds) {
        this.disabledIds = disabledIds;
    }


    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Returns the live list, so callers see and can change the same data getView reads.
     */
    public List<String> getParentIds() {
        return parentIds;
    }

    private View.OnClickListener headerClickListener;

    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    class OrganizationGroupsItemHolder {
        TextView titleView;
        CheckBox checkBox;
    }

    /**
     * One callback serves both tap targets of a department row.
     */
    public interface OnClickRightOrLeft {
        /**
         * @param isCheckBox 用来区分是checkBox还是背景
         */
        void onClick(OrganizationNode node, View view, boolean isCheckBox);
    }

}
