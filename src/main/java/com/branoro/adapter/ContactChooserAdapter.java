/*
 * Binds a list of contact entries to chooser rows that show a name, a position subtitle, an avatar
 * and an optional checkbox. getView inflates a row once, caches its views in a holder stored as
 * the view tag, and refills that holder each time the row is recycled. Checkbox visibility and
 * checked state come from two fields the caller sets, so the setters should be called before the
 * list draws, and the list refreshed after they change.
 */
package com.branoro.adapter;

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
import com.branoro.model.ContactGroupInfo;

import java.util.List;

public class ContactChooserAdapter extends McBaseAdapter<ContactGroupInfo> {

    private boolean showCheckBox;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show on the next
     * redraw; when null, the checked state is not touched.
     */
    private List<UserIdentifierInfo> checkedUsers;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactChooserViewHolder holder;
        if (convertView == null) {
            holder = new ContactChooserViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_chooser_list_item, parent, false);
            holder.icon = convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name = convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.subtitle = convertView.findViewById(R.id.subtitle_tv);
            holder.checkBox = convertView.findViewById(com.branoro.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ContactChooserViewHolder) convertView.getTag();
        }        
        // Rows with no item, or with no contact entry, are returned without filling their text,
        // image or checkbox.
        ContactGroupInfo item = getItem(position);
        if (null == item) {
            return convertView;
        }
        
        if (null == item.getContactEntry()) {
            return convertView;
        }
        
        // Falls back to the uid when the display name is null, so a contact with a null cn and uid
        // "u1" is shown as "u1".
        holder.name.setText((item.getContactEntry().getCn() != null) ? item.getContactEntry().getCn() : item.getContactEntry().getUid());
        // Sets an empty string rather than skipping the call, so a recycled row never keeps the
        // previous contact's position.
        holder.subtitle.setText((item.getContactEntry().getPositionname() != null) ? item.getContactEntry().getPositionname() : "");
        GlideUtil.createContactHead(ConnectApplication.getInstance(), holder.icon, item.getContactEntry().getUid());
        
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        if (checkedUsers != null) {
            // A row counts as checked when the list contains an identifier equal to one built from
            // this contact's uid and appkey, so the match depends on UserIdentifierInfo equality.
            UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain("ContactChooserListAdapter", item.getContactEntry().getUid(), item.getContactEntry().getAppkey());
            holder.checkBox.setChecked(checkedUsers.contains(info));
        }
        return convertView;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public List<UserIdentifierInfo> getCheckedUsers() {
        return checkedUsers;
    }

    public void setCheckedUsers(List<UserIdentifierInfo> checkedUsers) {
        this.checkedUsers = checkedUsers;
    }

    static class ContactChooserViewHolder {
        ImageView icon;
        TextView name;
        TextView subtitle;
        CheckBox checkBox;
    }
}
