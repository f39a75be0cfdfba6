/*
 * Binds group members into a list whose rows show an avatar, a name, a position subtitle and an
 * optional checkbox, reusing row views through a holder stored in the row's tag. The checkable
 * flag and the selectedMembers list are set from outside and read on every getView call. A change
 * to either shows only when rows are next bound.
 */
package com.branoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.GroupMemberSortModel;

import java.util.List;

public class GroupMemberListAdapter extends McBaseAdapter<GroupMemberSortModel> {

    Context context;

    LayoutInflater inflater;

    /**
     * When false, the row checkbox is set to GONE, so it takes no space in the row layout.
     */
    private boolean checkable;

    /**
     * A member whose account and app pair appears here renders checked. When this is null, the
     * checkbox checked state and tag are not touched.
     */
    private List<UserIdentifierInfo> selectedMembers;

    /**
     * Cached child views for one row, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    static class GroupMemberViewHolder {

        ImageView icon;

        TextView name;

        TextView subtitle;

        CheckBox checkBox;
    }

    public GroupMemberListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupMemberListAdapter.GroupMemberViewHolder holder;
        if (convertView == null) {
            holder = new GroupMemberListAdapter.GroupMemberViewHolder();
            // Inflated with a null parent, so the item layout's root layout params are not
            // resolved against the list.
            convertView = this.inflater.inflate(R.layout.view_contact_chooser_list_item, null);

            holder.icon = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);

            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle_tv);

            holder.checkBox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (GroupMemberListAdapter.GroupMemberViewHolder) convertView
                    .getTag();
        }

        GroupMemberSortModel groupMemberSortModel = getItem(position);
        // A null item returns the row without rebinding any of its views.
        if (groupMemberSortModel == null) {
            return convertView;
        }

        holder.name.setText(groupMemberSortModel.getSortModel().getName());

        holder.subtitle.setText(groupMemberSortModel.getSortModel().getPositionName());

        GlideUtil.createContactHead(ConnectApplication.getInstance(), holder.icon, groupMemberSortModel.getMember().getAccount());
        holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        if (selectedMembers != null) {
            // The pooled identifier is built from the member's account and app so that contains
            // can compare it with the entries in selectedMembers.
            UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(groupMemberSortModel.getMember().getAccount(), groupMemberSortModel.getMember().getAccountApp());
            holder.checkBox.setChecked(selectedMembers.contains(info));
            // The account goes on the checkbox's own tag, apart from the holder tag on the row
            // view, so code holding only the checkbox can read which member it shows.
            holder.checkBox.setTag(groupMemberSortModel.getMember().getAccount());
        }

        return convertView;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public List<UserIdentifierInfo> getSelectedMembers() {
        return selectedMembers;
    }

    public void setSelectedMembers(List<UserIdentifierInfo> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }
}
