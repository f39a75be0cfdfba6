/*
 * Builds single-text rows showing each ServiceMenuInfo's name, all with one fixed pixel height.
 * The height starts from ScreenUtil.dip2px(context, 40) and can be changed with setItemHeight.
 */
package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMenuInfo;

public class ServiceSubMenuAdapter extends McBaseAdapter<ServiceMenuInfo> {
    private int itemHeight;

    public ServiceSubMenuAdapter(Context context) {
        itemHeight = ScreenUtil.dip2px(context, 40.0F);
    }

    /**
     * The height is applied only when a row is first inflated, so recycled rows keep the height
     * they were created with.
     */
    public void setItemHeight(int height) {
        itemHeight = height;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        SubMenuViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_common_text_list_item, null);
            // Explicit AbsListView params are set because inflating with a null parent leaves the
            // row without the layout's size. The list needs its own params type.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            viewHolder = new SubMenuViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(viewHolder);
        }
        else viewHolder = (SubMenuViewHolder) convertView.getTag();

        final ServiceMenuInfo item = getItem(position);
        // A null item leaves a recycled row showing its previous name.
        if (item != null) viewHolder.nameView.setText(item.getName());

        return convertView;
    }

    static class SubMenuViewHolder {
        TextView nameView;
    }
}
