/*
 * Shows member avatars in a list, one row per user identifier, reusing rows through a holder kept
 * in the row's tag. The SidManager is fetched once in the constructor and asked for a nickname on
 * each bind.
 */
package com.branoro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;

public class MemberViewAdapter extends McBaseAdapter<UserIdentifierInfo> {

    Context context;

    private SidManager sidManager;

    LayoutInflater inflater;

    static class MemberViewHolder {

        ImageView icon;

        TextView name;
    }

    public MemberViewAdapter(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sidManager = MIMClient.getManager(SidManager.class);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MemberViewHolder holder;
        if (convertView == null) {
            holder = new MemberViewHolder();
            // Inflated with a null parent, so the item layout's root layout params are not
            // applied.
            convertView = this.inflater.inflate(R.layout.member_item, null);
            holder.name = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.icon = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        UserIdentifierInfo item = getItem(position);
        String id = item.getAccount();
        // An empty account skips both the avatar and the nickname, so the row keeps what it showed
        // before.
        if (!TextUtils.isEmpty(id)) {
            GlideUtil.createContactHead(context, holder.icon, id);
            holder.name.setText(sidManager.getNickName(id));
        }
        // The name view is hidden after every bind, so only the avatar is visible even though its
        // text was set.
        holder.name.setVisibility(View.GONE);
        return convertView;
    }

}
