/*
 * Fills a contact search list with OrganizationUser rows showing name, position name and avatar,
 * plus an optional checkbox that marks users found in a caller-supplied selection. Rows are reused
 * through a holder kept in each view's tag. The checkbox flag and the selection list are set from
 * outside and read on every getView, so changing them takes effect only when rows are bound again.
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
import com.branoro.model.OrganizationUser;

import java.util.List;

public class ContactSearchChooseAdapter extends McBaseAdapter<OrganizationUser> {
    private boolean showCheckbox;
    private List<UserIdentifierInfo> selectedUsers;
    LayoutInflater inflater;
    Context context;

    public ContactSearchChooseAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A fresh row is inflated and its child views are looked up once; a recycled row reuses
        // the holder stored in its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.view_contact_chooser_list_item, null);
            holder.avatar = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        OrganizationUser contact = getItem(position);
        if (contact != null) {
            holder.name.setText(contact.getCn());
            holder.subtitle.setText(contact.getPositionname());
            GlideUtil.createContactHead(ConnectApplication.getInstance(),holder.avatar, contact.getUid());
            // Visibility follows showCheckbox at bind time, so toggling the flag shows only after
            // the list refreshes.
            holder.checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);

            if (selectedUsers != null) {
                UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain("ContactSearchChooseAdapter", contact.getUid(),
                        contact.getAppkey());

                // The box is checked when the selection holds an identifier built from this
                // contact's uid and appkey; List.contains matches it through UserIdentifierInfo
                // equality.
                holder.checkBox.setChecked(selectedUsers.contains(info));
            }
        }

        return convertView;
    }

    static class ContactViewHolder {
        ImageView avatar;
        TextView name;
        TextView subtitle;
        CheckBox checkBox;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public List<UserIdentifierInfo> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(List<UserIdentifierInfo> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

}
