/*
 * Shows a mixed list of departments and users from an organization tree, each type with its own
 * row layout, and tracks their selection. Department rows toggle their id in a caller-owned id
 * list when their right area is tapped, then redraw the list and forward the click to an optional
 * listener. User rows only reflect whether their identifier is in a caller-owned checked-user
 * list; changing that list is left to the caller. Checkbox visibility and single-select mode are
 * set through setters before display.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.UserAppAccessBean;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.CommonUtils;

import java.util.List;

public class OrganizationNodeAdapter extends McBaseAdapter<OrganizationNode> {

    private static final int TYPE_DEPART = 0;
    private static final int TYPE_USER = 1;

    private boolean showCheckBox;
    private boolean showGroupCheckBox;
    private boolean singleSelect;
    private List<UserIdentifierInfo> checkedUsers;
    private List<String> checkedIds;
    private View.OnClickListener itemClickListener;


    /**
     * Maps USER nodes to TYPE_USER and every other node type to TYPE_DEPART; both ids must stay
     * between 0 and getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType() == OrganizationNode.NodeType.USER ? TYPE_USER : TYPE_DEPART;
    }

    /**
     * Two types make the list recycle a row only into a row of the same type, which keeps the
     * holder's layout-specific views (rightLayout for departments, subtitle and icon for users)
     * non-null when reused.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        OrganizationViewHolder holder;
        if (convertView == null) {
            holder = new OrganizationViewHolder();
            // Only the views of the chosen layout are looked up; the holder's other fields stay
            // null.
            switch (type) {
                case TYPE_DEPART:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_group_list_item, parent, false);
                    holder.name = convertView.findViewById(com.branoro.wrap.R.id.name_tv);
                    holder.checkBox = convertView.findViewById(com.branoro.R.id.checkbox);
                    holder.rightLayout = convertView.findViewById(R.id.right_layout);
                    break;
                case TYPE_USER:
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_chooser_list_item, parent, false);
                    holder.name = convertView.findViewById(com.branoro.wrap.R.id.name_tv);
                    holder.subtitle = convertView.findViewById(R.id.subtitle_tv);
                    holder.icon = convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
                    holder.checkBox = convertView.findViewById(com.branoro.R.id.checkbox);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (OrganizationViewHolder) convertView.getTag();
        }
        // 加上水印
        if (UserAppAccessBean.getInstance().hasOrgWaterMark()) {
            // Color 0 is fully transparent, so whatever is drawn behind the list shows through the
            // row.
            convertView.setBackgroundColor(0);
        }

        final OrganizationNode item = getItem(position);

        if (null == item) {
            return convertView;
        }

        if (item.getType() == OrganizationNode.NodeType.DEPART) {
            final String departId = item.getId();
            holder.name.setText(item.getName());

            holder.checkBox.setVisibility(showGroupCheckBox ? View.VISIBLE : View.GONE);
            // With a null id list the checkbox keeps whatever checked state it already had.
            if (checkedIds != null)
                holder.checkBox.setChecked(checkedIds.contains(departId));

            // A new listener is set on every bind so it captures this row's departId, which keeps
            // a recycled row toggling the department it now shows.
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens, not even the forwarded click, when no id list was set. In
                    // single-select mode the list is cleared first, so a tap always leaves exactly
                    // this id checked; otherwise the tap adds the id if absent and removes it if
                    // present.
                    if (checkedIds != null) {
                        if (singleSelect) {
                            checkedIds.clear();
                        }
                        if (!checkedIds.contains(departId)) {
                            checkedIds.add(departId);
                        } else {
                            checkedIds.remove(departId);
                        }
                        // Redraws all rows so every checkbox reflects the changed list, which the
                        // caller also sees because it is the same list object.
                        notifyDataSetChanged();
                        if (itemClickListener != null) {
                            itemClickListener.onClick(v);
                        }
                    }
                }
            });
        } else if (item.getType() == OrganizationNode.NodeType.USER) {
            OrganizationUser user = (OrganizationUser) item;
            String uid = item.getId();
            // The shown name is chosen by CommonUtils.getShowName from the user's cn and en
            // values.
            holder.name.setText(
                    CommonUtils.getShowName(
                            parent.getContext().
                                    getApplicationContext(), user.getCn(), user.getEn()));
            holder.subtitle.setText(item.getPositionname());
            // Hides the subtitle when there is no position name, so the row does not keep an empty
            // line.
            holder.subtitle.setVisibility(TextUtils.isEmpty(item.getPositionname()) ? View.GONE : View.VISIBLE);
            GlideUtil.createContactHead(holder.icon.getContext(), holder.icon, uid);
            holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            if (checkedUsers != null) {
                // Matching relies on UserIdentifierInfo equality with an identifier built from the
                // uid and this user's appkey.
                UserIdentifierInfo info =
                        UserIdentifierInfo.ConstantPool.obtain("ContactChooserListAdapter", uid, ((OrganizationUser) item).getAppkey());
                holder.checkBox.setChecked(checkedUsers.contains(info));
            }
        }
        return convertView;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setShowGroupCheckBox(boolean showCheckBox) {
        this.showGroupCheckBox = showCheckBox;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public List<UserIdentifierInfo> getCheckedUsers() {
        return checkedUsers;
    }

    public void setCheckedUsers(List<UserIdentifierInfo> checkedUsers) {
        this.checkedUsers = checkedUsers;
    }

    public List<String> getCheckedIds() {
        return checkedIds;
    }

    public void setCheckedIds(List<String> checkedIds) {
        this.checkedIds = checkedIds;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class OrganizationViewHolder {
        ImageView icon;
        TextView name;
        TextView subtitle;
        CheckBox checkBox;
        View rightLayout;
    }
}
