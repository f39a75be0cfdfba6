/*
 * Uses the contact search row layout and its aliases for organisation results. It adds divider
 * support with the same BEGIN default and the same padding of 70 converted through ScreenUtil that
 * the group search holder uses.
 */
package com.branoro.adapter.holder;

import android.view.View;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;

public class OrganizationSearchHolder extends ContactSearchHolder implements GroupDividerItemDecoration.GroupDivider {
    public GroupDividerItemDecoration.DividerType dividerType = GroupDividerItemDecoration.DividerType.BEGIN;

    public OrganizationSearchHolder(View itemView) {
        super(itemView);
    }

    @Override
    public GroupDividerItemDecoration.DividerType getType() {
        return dividerType;
    }

    @Override
    public int getPadding() {
        return ScreenUtil.dip2px(itemView.getContext(), 70.0F);
    }
}
