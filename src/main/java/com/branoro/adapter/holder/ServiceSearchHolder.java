/*
 * Caches the icon, name and summary views of a search result row. It reports its divider type and
 * left padding to GroupDividerItemDecoration, which sets the row's divider.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.branoro.wrap.R;

/**
 * A search holder that takes part in group dividers. All of its ids come from com.branoro.wrap.R.
 */
public class ServiceSearchHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    public TextView summaryView;
    public TextView nameView;
    public ImageView iconView;
    /**
     * Defaults to BEGIN and is public, so a binder can set the type for each item before getType
     * is read.
     */
    public GroupDividerItemDecoration.DividerType dividerType = GroupDividerItemDecoration.DividerType.BEGIN;

    public ServiceSearchHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
        nameView = (TextView) itemView.findViewById(R.id.name_tv);
        summaryView = (TextView) itemView.findViewById(R.id.summary_tv);
    }

    @Override
    public GroupDividerItemDecoration.DividerType getType() {
        return dividerType;
    }

    @Override
    public int getPadding() {
        // Passes 70 to ScreenUtil.dip2px with the item's context, the same as the group and
        // organisation search holders, so their dividers line up.
        return ScreenUtil.dip2px(itemView.getContext(), 70.0F);
    }
}
