/*
 * Holds one chat record search result (image, name, content and remark) and reports divider type
 * and padding to GroupDividerItemDecoration.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;

public class ChatRecordSearchHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    /**
     * Defaults to BEGIN. A type set for one row stays when the holder is reused, so binding code
     * must set it for every row.
     */
    public GroupDividerItemDecoration.DividerType type = GroupDividerItemDecoration.DividerType.BEGIN;
    public ImageView imageView;
    public TextView nameView;
    public TextView contentView;
    public TextView remarkView;

    public ChatRecordSearchHolder(View itemView) {
        super(itemView);
        imageView=(ImageView) itemView.findViewById(R.id.image);
        nameView=(TextView) itemView.findViewById(com.branoro.wrap.R.id.name);
        contentView=(TextView) itemView.findViewById(com.branoro.wrap.R.id.content);
        remarkView=(TextView) itemView.findViewById(com.branoro.wrap.R.id.remark_tv);
    }

    @Override
    public GroupDividerItemDecoration.DividerType getType() {
        return type;
    }

    @Override
    public int getPadding() {
        // Recomputed on each call from 70 through ScreenUtil.dip2px, which is ten more than the 60
        // that AppListHolder uses.
        return ScreenUtil.dip2px(itemView.getContext(),70);
    }
}
