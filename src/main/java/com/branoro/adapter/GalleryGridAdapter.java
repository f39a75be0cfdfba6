/*
 * Shows local images in a three-column grid with a selection mask and a checkbox per cell. Each
 * bind starts a Glide load into a SimpleTarget sized from the screen width and keeps that target
 * in the image view's tag, so the next bind of a reused holder can cancel it first. Selection
 * lives in a list that callers get through getSelectedItems and change directly; binding only
 * reads it, and clicks just report the item to the listener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.branoro.adapter.holder.GalleryHolder;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.model.GalleryInfo;
import com.branoro.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    Context context;
    /**
     * Selection is tested with contains, so GalleryInfo equality decides which cells show as
     * selected.
     */
    private ArrayList<GalleryInfo> selectedItems;
    private ArrayList<GalleryInfo> items;
    private int itemSize;
    private OnItemClickListener itemClickListener;

    public GalleryGridAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectedItems = new ArrayList<GalleryInfo>();
        items = new ArrayList<GalleryInfo>();
        // Each cell is a third of the display width: a display 1080 pixels wide gives 360.
        itemSize = ScreenUtil.getDisplayWidth(context) / 3;
    }

    /**
     * Items are copied into the adapter's own list, and null is ignored. Nothing is notified here,
     * so the grid shows the change only after a notify call.
     */
    public void setItems(List<GalleryInfo> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
    }

    public ArrayList<GalleryInfo> getSelectedItems() {
        return selectedItems;
    }

    public GalleryHolder createHolder(ViewGroup group, int viewType) {
        View view = inflater.inflate(R.layout.view_chat_gallery_item, group, false);
        GalleryHolder holder = new GalleryHolder(view);
        return holder;
    }

    public void bindHolder(final GalleryHolder holder, int position) {
        final GalleryInfo info = items.get(position);
        if (info != null) {
            String path = info.getData();
            // The returned pair gives the target width and height used for decoding.
            int[] size = BitmapUtil.calcGalleryImageSize(path, itemSize);
            // A reused holder may still have a load running for its old image; clearing that
            // target stops it from later drawing the old picture over this one.
            Object previous = holder.photoImage.getTag();
            if (previous instanceof SimpleTarget) {
                Glide.clear((SimpleTarget) previous);
            }
            Object target = Glide.with(context)
                    .load(new File(path))
                    .crossFade()
                    .dontAnimate()
                    .fitCenter()
                    .into(new SimpleTarget(size[0], size[1]) {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation transition) {

                            showResource(
                                    (GlideDrawable) resource,
                                    transition);
                        }

                        public void showResource(GlideDrawable resource,
                                                 GlideAnimation<? super GlideDrawable> transition) {
                            holder.photoImage.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // The downloading drawable stands in while loading, and the failed
                            // drawable replaces it if the load fails.
                            holder.photoImage.setImageResource(R.drawable.mc_file_downloading);
                        }

                        @Override
                        public void onLoadFailed(Exception e,
                                                 Drawable errorDrawable) {
                            holder.photoImage.setImageResource(R.drawable.mc_file_download_failed);
                        }
                    });
            // Kept so the next bind of this holder can clear this load.
            holder.photoImage.setTag(target);
            boolean selected = selectedItems.contains(info);
            // The mask and the checkbox are set from the same check, so they always agree.
            holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(selected);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GalleryHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((GalleryHolder) holder);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void recycleHolder(GalleryHolder holder) {
        super.onViewRecycled(holder);
    }

    public interface OnItemClickListener {
        void onItemClick(GalleryInfo info);
    }
}
