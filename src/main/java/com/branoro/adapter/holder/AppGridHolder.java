/*
 * Holds one cell of an app grid and changes the cell background during item-touch selection. The
 * cell has a count badge, icon, name, delete and update icons, and a sector progress view. Most
 * ids come from com.branoro.connect.R; the icon and name come from com.branoro.wrap.R.
 */
package com.branoro.adapter.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.widget.SectorProgressView;
import com.branoro.widget.itemtouch.ItemTouchHelperViewHolder;

public class AppGridHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public TextView numView;
    public ImageView iconView, deleteView, updateView;
    public TextView nameView;
    public SectorProgressView progressBar;

    public AppGridHolder(View itemView) {
        super(itemView);
        numView = (TextView) itemView.findViewById(R.id.num_tv);
        iconView = (ImageView) itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
        nameView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
        deleteView = (ImageView) itemView.findViewById(R.id.del_iv);
        progressBar = (SectorProgressView) itemView.findViewById(R.id.progress_bar);
        updateView = (ImageView)itemView.findViewById(R.id.update_iv);
    }

    /**
     * Marks the cell being dragged or swiped with a flat light gray background.
     */
    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Puts back the selector_list_item drawable in place of the flat gray. Without this call, the
     * gray set by onItemSelected stays on the view when the holder is reused.
     */
    @Override
    public void onItemClear() {
        itemView.setBackgroundResource(com.branoro.R.drawable.selector_list_item);
    }
}
