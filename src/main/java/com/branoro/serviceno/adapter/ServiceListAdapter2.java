/*
 * Builds list rows for ServiceInfo items, reusing recycled row views through a holder kept in each
 * view's tag. Each row shows the item's title and summary. Its icon is loaded by Glide from the
 * item's icon string into a circular crop.
 */
package com.branoro.serviceno.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ServiceListAdapter2 extends McBaseAdapter<ServiceInfo> {

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ServiceViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with a null parent drops the layout root's own layout params, so the row
            // gets the list's defaults.
            convertView = inflater.inflate(R.layout.view_service_list_item, null);
            viewHolder = new ServiceViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.summary_tv);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else viewHolder = (ServiceViewHolder) convertView.getTag();

        ServiceInfo item = getItem(position);
        // With a null item, a recycled view keeps the text and icon of the row it last showed.
        if (item != null) {
            viewHolder.nameView.setText(item.getTitle());
            viewHolder.summaryView.setText(item.getSummary());
            String icon = item.getIcon();
            // Round icon with the app icon as default image
            Glide.with(parent.getContext()).load(icon).placeholder(R.drawable.appicon)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(parent.getContext())})
                    .dontAnimate().into(viewHolder.iconView);
        }

        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation.
     */
    static class ServiceViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView summaryView;
    }
}
