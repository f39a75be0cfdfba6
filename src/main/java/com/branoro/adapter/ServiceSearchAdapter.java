/*
 * Shows service search results in a RecyclerView as a header row followed by one row per
 * ServiceInfo, each with its title, summary and a circle-cropped icon. Position 0 is the header,
 * and position p shows services.get(p - 1). An empty list yields no rows at all. setServices swaps
 * in a new list, taps on a service row go to OnItemClickListener, and clear empties the list for
 * MergeAdapter.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.adapter.holder.ServiceSearchHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.connect.R;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.widget.GroupDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ServiceSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MergeAdapter.Call {

    private OnItemClickListener onItemClickListener;
    private List<ServiceInfo> services;

    /**
     * Here the header is type 1 and items are type 0, the reverse of the other search adapters;
     * only this adapter's own methods compare against these values.
     */
    protected static final int VIEW_TYPE_ITEM = 0;
    protected static final int VIEW_TYPE_HEADER = 1;

    public ServiceSearchAdapter() {
        this.services = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_search_result_header, parent, false));
        }else {
            return new ServiceSearchHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.branoro.wrap.R.layout.view_service_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder){
            ((SearchResultHolder)holder).textView.setText(com.branoro.wrap.R.string.service);
        }else {
            ServiceSearchHolder serviceHolder = (ServiceSearchHolder)holder;
            // Skip the header row: position 1 shows the first service.
            final ServiceInfo service = services.get(position - 1);
            serviceHolder.nameView.setText(service.getTitle());

            serviceHolder.summaryView.setText(service.getSummary());

            // The icon is loaded from getIcon with the app icon as a placeholder and is cropped to
            // a circle.
            Glide.with(serviceHolder.itemView.getContext())
                    .load(service.getIcon())
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .bitmapTransform(new CropCircleTransformation(serviceHolder.itemView.getContext()))
                    .dontAnimate()
                    .into(serviceHolder.iconView);

            serviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(service);
                    }
                }
            });

            // Only the last service row, at position services.size(), gets a FULL divider; with 4
            // services that is position 4.
            if (position == services.size()) {
                serviceHolder.dividerType = GroupDividerItemDecoration.DividerType.FULL;
            } else {
                serviceHolder.dividerType = GroupDividerItemDecoration.DividerType.BEGIN;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports no rows, not even the header, when there are no services.
        if (services==null||services.size() == 0){
            return 0;
        }

        return services.size()+1;
    }
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public void setServices(List<ServiceInfo> serviceList) {
        // A null list becomes an empty one, so services is never null after this and clear() can
        // use it directly. The list itself is kept rather than copied, so clear() empties the
        // caller's list.
        if (serviceList == null) {
            serviceList = new ArrayList<>();
        }

        services = serviceList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ServiceInfo user);
    }

    @Override
    public void clear() {
        // Empties the stored list in place; the refresh that follows hides the header as well.
        services.clear();
        notifyDataSetChanged();
    }
}
