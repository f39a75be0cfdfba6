/*
 * Binds session entries to chooser rows with a name, an extra-text subtitle, an avatar and an
 * optional checkbox. Rows are inflated once and their views cached in a holder on the view tag.
 * Whether a session's user is checked depends on a caller-owned identifier list, compared after
 * resolving the session's app key through the IM client's SidManager.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.SessionInfo;

import java.util.List;

public class SessionAdapter2 extends McBaseAdapter<SessionInfo> {

    private boolean showCheckBox;
    /**
     * Held by reference, so changes the caller makes show on the next redraw; when null, the
     * checked state is not updated.
     */
    private List<UserIdentifierInfo> checkedUsers;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionViewHolder holder;
        if (convertView == null) {
            holder = new SessionViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_chooser_list_item, parent, false);
            holder.icon = convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name = convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.subtitle = convertView.findViewById(R.id.subtitle_tv);
            holder.checkBox = convertView.findViewById(com.branoro.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }
        SessionInfo item = getItem(position);
        if (item != null) {
            holder.name.setText(item.getName());
            holder.subtitle.setText(item.getExtra());
            GlideUtil.createContactHead(holder.icon.getContext(), holder.icon, item.getUid());
            holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            if (checkedUsers != null) {
                // The app key is resolved from the session id through SidManager, and the pair of
                // uid and that key must equal an entry in checkedUsers for the box to be checked.
                SidManager sidManager = MIMClient.getManager(SidManager.class);
                String appKey = sidManager.getCrossDomainAppkey(item.getSid());
                UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(item.getUid(), appKey);
                holder.checkBox.setChecked(checkedUsers.contains(info));
            }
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

    static class SessionViewHolder {
        ImageView icon;
        TextView name;
        TextView subtitle;
        CheckBox checkBox;
    }
}
