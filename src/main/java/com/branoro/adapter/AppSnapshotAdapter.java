/*
 * Shows snapshot images in a RecyclerView and reports taps with the full URL array and the tapped
 * index. setSnapshots stores the list and fills snapshotUrls in the same order, so the index given
 * to the listener matches that array. Each bind loads the image with Glide and sets the tap
 * handler.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.AppSnapshotHolder;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.map.sdk.rest.result.Snapshot;

import java.util.ArrayList;
import java.util.List;

public class AppSnapshotAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the item count is 0 before setSnapshots is called.
     */
    private List<Snapshot> snapshots = new ArrayList<>();
    /**
     * Holds the download URLs in the same order as snapshots. It stays null until setSnapshots
     * runs.
     */
    private String[] snapshotUrls;
    private OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSnapshot((AppSnapshotHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSnapshotHolder(parent, viewType);
    }

    public AppSnapshotHolder createSnapshotHolder(ViewGroup parent, int viewType) {
        return new AppSnapshotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_simple_image_list_item, parent, false));
    }

    public void bindSnapshot(AppSnapshotHolder holder, final int position) {
        Snapshot snapshot = snapshots.get(position);
        if (snapshot != null) {
            // Glide is bound to the application object rather than the view's context, so loads
            // are not tied to an activity lifecycle.
            Glide.with(ConnectApplication.getInstance())
                    .load(URL.getDownloadUrl(URL.getDownloadUrl(snapshot.getSnapshot())))
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .dontAnimate()
                    .fitCenter()
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The whole array is passed, so the receiver can show every snapshot,
                        // starting from the tapped index.
                        onItemClickListener.onItemClick(snapshotUrls, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return snapshots == null ? 0 : snapshots.size();
    }

    public void setSnapshots(List<Snapshot> snapshots) {
        this.snapshots = snapshots;
        // The list must not be null, because its size is read here.
        snapshotUrls = new String[snapshots.size()];
        for (int i = 0; i < snapshots.size(); i++) {
            snapshotUrls[i] = URL.getDownloadUrl(snapshots.get(i).getSnapshot());
        }
        // Reported as a whole change, so a list that replaces shown items is counted anew.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String[] snapshots, int index);
    }
}
