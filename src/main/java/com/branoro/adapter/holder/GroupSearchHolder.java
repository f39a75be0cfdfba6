/*
 * Reuses the record search row for group results, hiding its remark and content lines. It takes
 * part in GroupDividerItemDecoration by reporting a divider type and a left padding.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;

public class GroupSearchHolder extends ChatRecordSearchHolder implements GroupDividerItemDecoration.GroupDivider {
    /**
     * Starts as BEGIN until something assigns another type, and getType returns whatever is stored
     * here.
     */
    public GroupDividerItemDecoration.DividerType dividerType = GroupDividerItemDecoration.DividerType.BEGIN;

    /** The name GroupSearchAdapter uses for the head image. */
    public ImageView headImage;

    public GroupSearchHolder(View itemView) {
        super(itemView);
        headImage = imageView;
        remarkView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public GroupDividerItemDecoration.DividerType getType() {
        return dividerType;
    }

    @Override
    public int getPadding() {
        // Passes 70 to ScreenUtil.dip2px with the item's context, and recomputes the value on
        // every call.
        return ScreenUtil.dip2px(itemView.getContext(), 70.0F);
    }
}
