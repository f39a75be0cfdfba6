/*
 * Fills each row of a service account list with the item's title, summary and circular icon. Row
 * views are reused through a ViewHolder kept in each view's tag, and items come from
 * McBaseAdapter's getItem.
 */
package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 服务号列表
 */
public class ServiceListAdapter extends McBaseAdapter<ServiceInfo> {
    LayoutInflater inflater;

    public ServiceListAdapter(Context context) {
        // The inflater is taken once from the given context and used for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no view to recycle; otherwise the row's
            // holder comes from its tag.
            convertView = inflater.inflate(R.layout.view_service_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.summary = (TextView) convertView.findViewById(R.id.summary_tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceInfo item = getItem(position);

        // A null item leaves the recycled row showing whatever it held before.
        if (item != null) {
            holder.name.setText(item.getTitle());
            holder.summary.setText(item.getSummary());
            // Glide loads through the application context, so the load is not tied to any one
            // screen's lifecycle; appicon shows until the image arrives.
            Glide.with(CommonApplication.getAppContext()).load(item.getIcon()).placeholder(R.drawable.appicon).bitmapTransform(new CropCircleTransformation(CommonApplication.getAppContext())).dontAnimate().into(holder.icon);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView summary;
    }
}
