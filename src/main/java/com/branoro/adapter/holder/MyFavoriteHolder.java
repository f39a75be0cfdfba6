/*
 * Base holder for favorite rows. It finds the shared views, which are the bottom wrapper, check
 * box, image, user name and date. Subclasses call super first and then look up their own
 * type-specific views, so these fields are always set before a subclass constructor runs. It also
 * answers GroupDividerItemDecoration with a mutable divider type and a fixed left padding.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.widget.GroupDividerItemDecoration;

public class MyFavoriteHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    /**
     * Defaults to BEGIN. It is public so a binder can change it per item before the decoration
     * asks for it.
     */
    public GroupDividerItemDecoration.DividerType dividerType = GroupDividerItemDecoration.DividerType.BEGIN;

    public TextView dateView;
    public TextView usernameView;
    public CheckBox checkBox;
    public LinearLayout bottomWrapper;
    public ImageView imageView;

    public MyFavoriteHolder(View itemView) {
        super(itemView);
        bottomWrapper = (LinearLayout)itemView.findViewById(R.id.bottom_wrapper);
        // The check box id comes from com.branoro.R and the others from com.branoro.connect.R.
        checkBox = (CheckBox) itemView.findViewById(com.branoro.R.id.checkbox);
        imageView = (ImageView) itemView.findViewById(R.id.my_fav_image);
        usernameView = (TextView) itemView.findViewById(R.id.my_fav_username);
        dateView = (TextView) itemView.findViewById(R.id.my_fav_date);
    }

    @Override
    public GroupDividerItemDecoration.DividerType getType() {
        return dividerType;
    }

    @Override
    public int getPadding() {
        // Uses 67, a little less than the 70 the search holders pass, and converts it with the
        // item's context on each call.
        return ScreenUtil.dip2px(itemView.getContext(), 67.0F);
    }
}
