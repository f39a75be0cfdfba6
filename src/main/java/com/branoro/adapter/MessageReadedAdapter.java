/*
 * Lists users as avatar-and-name rows, one per user identifier, looking each user up in the
 * organization database on every bind. The name comes from that record when one is found and from
 * the raw account otherwise.
 */
package com.branoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;

public class MessageReadedAdapter extends McBaseAdapter<UserIdentifierInfo> {

    private Context context;



    public MessageReadedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageReadedViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.member_item, parent, false);
            holder = new MessageReadedViewHolder();
            holder.icon = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            convertView.setTag(holder);
        } else {
            holder = (MessageReadedViewHolder) convertView.getTag();
        }

        UserIdentifierInfo userIdentifierInfo = getItem(position);
        // This lookup runs on every getView call with no caching, keyed by the account and the app
        // key.
        OrganizationUser organizationUser = OrganizationUserDao.getInstance().searchUserByUid(userIdentifierInfo.getAccount(), userIdentifierInfo.getAppKey());
        if (organizationUser != null) {
            holder.name.setText(organizationUser.getCn());
        }else {
            holder.name.setText(userIdentifierInfo.getAccount());
        }

        // Any exception from loading the avatar is logged, and the row is still returned with its
        // name set.
        try {
            GlideUtil.createContactHead(context, holder.icon, userIdentifierInfo.getAccount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the row's child views in the row's tag, so recycled rows skip repeated findViewById
     * calls.
     */
    class MessageReadedViewHolder {

        ImageView icon;

        TextView name;
    }
}
