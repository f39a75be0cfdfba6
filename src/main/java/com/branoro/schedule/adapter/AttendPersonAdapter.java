/*
 * Shows a list of head-image strings in a RecyclerView, one inflated person item per string, with
 * only the icon filled. setItems copies the given collection into the adapter's own list, and
 * getItems returns that live list.
 */
package com.branoro.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttendPersonAdapter extends RecyclerView.Adapter{
    List<String> items  = new ArrayList<String>();
    /**
     * Application captured in createHolder and used by bindHolder to load images, so binding
     * relies on a holder having been created by this adapter first.
     */
    CommonApplication commonApp;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Clears first, so a null argument leaves the list empty rather than unchanged.
     */
    public void setItems(Collection<String> items){
        this.items.clear();
        if(items != null){
            this.items.addAll(items);
        }
    }

    public void clear(){
        this.items.clear();
    }

    public List<String> getItems(){
        return this.items;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType){
        commonApp = (CommonApplication) parent.getContext().getApplicationContext();
        // Inflates with a null parent, so layout parameters from the RecyclerView are not applied
        // to the item's root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attend_person_item,null);
        return new ViewHolder(view);
    }

    public void bindHolder(ViewHolder holder, int position){
        String icon = items.get(position);
        // A null icon clears the recycled holder's previous image.
        if(icon != null){
            commonApp.loadHeadImage(holder.icon,icon,"");
        } else {
            holder.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            name = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }
}
