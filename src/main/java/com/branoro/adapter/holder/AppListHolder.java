/*
 * Holds one app list row and tells GroupDividerItemDecoration how to draw the divider through the
 * GroupDivider interface. The row has a progress button, size, name, icon and number. The divider
 * type is a public field that the adapter may change for each row, and the padding is worked out
 * again on each request.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.connect.R;
import com.branoro.widget.GroupDividerItemDecoration;

public class AppListHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    /**
     * Every new holder starts with BEGIN. A type set for one row stays when the holder is reused
     * for another row, so binding code that needs a different type must set it each time.
     */
    public GroupDividerItemDecoration.DividerType type = GroupDividerItemDecoration.DividerType.BEGIN;
    public ProgressButton buttonView;
    public TextView sizeView;
    public TextView nameView;
    public ImageView iconView;
    public TextView numberView;

    public AppListHolder(View itemView) {
        super(itemView);
        buttonView = (ProgressButton) itemView.findViewById(R.id.button);
        sizeView = (TextView) itemView.findViewById(R.id.app_size);
        nameView = (TextView) itemView.findViewById(R.id.app_name);
        iconView = (ImageView) itemView.findViewById(com.branoro.R.id.icon);
        numberView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.number);
    }

    @Override
    public GroupDividerItemDecoration.DividerType getType() {
        return type;
    }

    @Override
    public int getPadding() {
        // Recomputed on every call from 60 through ScreenUtil.dip2px with the item's context.
        // CallRecordHolder, by contrast, computes its value once and keeps it.
        return ScreenUtil.dip2px(itemView.getContext(), 60);
    }
}
