/*
 * Shows a reorderable grid of ModuleInfo entries with name, icon, download progress, a task-count
 * badge and delete and update markers. Full binds go through bindHolder, while partial refreshes
 * post Bundle payloads (progress, count, edit) that bindPayloads merges so only the affected views
 * change. The edit-mode flag is shared by both paths: it hides update markers, shows delete
 * markers on deletable modules and blocks normal item clicks. Drag moves edit the same list in
 * place, and click handlers read the holder's current adapter position, so they stay correct after
 * reordering.
 */
package com.branoro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.branoro.adapter.holder.AppGridHolder;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.widget.itemtouch.ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGridAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * Payload keys; each one marks a group of views for a partial refresh.
     */
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_COUNT = "count";
    private static final String KEY_EDIT = "edit";

    private List<ModuleInfo> modules = new ArrayList<>();
    private Context context;
    private OnItemClickListener itemClickListener;
    private boolean editMode;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemTouchListener itemTouchListener;
    private OnDataChangeListener dataChangeListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppGridHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Delegates to bindPayloads, which falls back to a full bind when the payload list is
        // empty.
        bindPayloads((AppGridHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FavoriteGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null is ignored, so this setter never leaves modules null. The caller's list object itself
     * is kept, so later changes made by the caller or by this adapter are shared. The data-change
     * listener hears of the new list before the grid redraws.
     */
    public void setModules(List<ModuleInfo> modules) {
        if (modules != null) {
            this.modules = modules;
            if (dataChangeListener != null) {
                dataChangeListener.onChange(this.modules);
            }
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove then insert shifts the items in between: moving 0 to 2 in [A, B, C] gives [B, C,
        // A].
        ModuleInfo module = modules.remove(fromPosition);
        modules.add(toPosition, module);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public AppGridHolder createHolder(ViewGroup group, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_favorite_list_item, group, false);
        return new AppGridHolder(itemView);
    }

    public void bindPayloads(final AppGridHolder holder, final int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindHolder(holder, position);
        } else {
            // All payload bundles are merged before reading.
            Bundle bundle = new Bundle();
            for (Object payload : payloads) {
                bundle.putAll((Bundle) payload);
            }
            final ModuleInfo info = getModule(position);
            // An edit payload also refreshes progress and the update marker, because edit mode
            // decides whether that marker shows.
            if (bundle.getBoolean(KEY_PROGRESS) || bundle.getBoolean(KEY_EDIT)) {
                // The module tag carries the progress as an Integer; with no tag the progress is
                // 0.
                updateProgress(holder, info.getState(), info.getTag() == null ? 0 : (Integer) info.getTag());
                // The update marker hides in edit mode, or when the module is not updatable or is
                // busy, unless its state is 1. Example: outside edit mode, updatable and not busy
                // shows it; not updatable but with state 1 also shows it.
                if (editMode || ((!info.isUpdatable() || info.isBusy()) && info.getState() != 1)) {
                    holder.updateView.setVisibility(View.GONE);
                } else {
                    holder.updateView.setVisibility(View.VISIBLE);
                }
            }
            if (bundle.getBoolean(KEY_COUNT)) {
                // The badge shows only for a positive task count.
                if (info.getTaskCount() > 0) {
                    holder.numView.setVisibility(View.VISIBLE);
                    holder.numView.setText(String.valueOf(info.getTaskCount()));
                } else {
                    holder.numView.setVisibility(View.GONE);
                }
            }
            if (bundle.getBoolean(KEY_EDIT)) {
                if (!info.isDeletable() || !editMode) {
                    holder.deleteView.setVisibility(View.GONE);
                } else {
                    holder.deleteView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void bindHolder(final AppGridHolder holder, final int position) {
        final ModuleInfo info = getModule(position);
        // The item view is tagged with the module identifier, so code holding only the view can
        // find its module.
        holder.itemView.setTag(info.getIdentifier());
        holder.nameView.setText(info.getName());
        updateProgress(holder, info.getState(), info.getTag() == null ? 0 : (Integer) info.getTag());
        // An empty icon uses the bundled app icon, a value starting with "drawable:" goes to Glide
        // as is, and any other value is turned into a download URL first.
        if (TextUtils.isEmpty(info.getIcon())) {
            holder.iconView.setImageResource(com.branoro.wrap.R.drawable.appicon);
        } else if (info.getIcon().startsWith("drawable:")) {
            Glide.with(context).load(info.getIcon()).placeholder(com.branoro.wrap.R.drawable.appicon).into(holder.iconView);
        } else {
            Glide.with(context).load(URL.getDownloadUrl(info.getIcon())).placeholder(com.branoro.wrap.R.drawable.appicon).into(holder.iconView);
        }

        // The delete marker shows only for deletable modules while in edit mode.
        if (!info.isDeletable() || !editMode) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        if (editMode || ((!info.isUpdatable() || info.isBusy()) && info.getState() != 1)) {
            holder.updateView.setVisibility(View.GONE);
        } else {
            holder.updateView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normal clicks are ignored in edit mode; getAdapterPosition gives the position at
                // click time, not at bind time.
                if (itemClickListener != null && !editMode) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition(), info);
                }
            }
        });
        // Delete taps reach the same listener with the delete view as v, so the listener tells
        // them apart by view; they are forwarded in edit mode too.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition(), info);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener is set, leaving default handling
                // otherwise.
                boolean consume = false;

                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(holder);
                    consume = true;
                }

                return consume;
            }
        });

        if (info.getTaskCount() > 0) {
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(String.valueOf(info.getTaskCount()));
        } else {
            holder.numView.setVisibility(View.GONE);
        }

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only the initial press is reported; returning false keeps click and long-click
                // detection working.
                if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
                    if (itemTouchListener != null) {
                        itemTouchListener.onItemTouch(holder);
                    }
                }
                return false;
            }
        });


    }

    private void updateProgress(AppGridHolder holder, int state, int progress) {
        // States 5 and 6 show the bar with the given percent; any other state hides it and resets
        // it to 0, so a recycled holder shows no old progress.
        if (state == 5 || state == 6) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setPercent(progress);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.setPercent(0);
        }
    }

    /**
     * Every item gets an edit payload, so only delete, update and progress views are rebound, not
     * icons and text.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EDIT, true);
        notifyItemRangeChanged(0, getItemCount(), bundle);
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getItemCount() {
        // The count is 0 both for an empty list and for a null one.
        return modules != null && !modules.isEmpty() ? modules.size() : 0;
    }

    public ModuleInfo getModule(int position) {
        return modules.get(position);
    }

    public List<ModuleInfo> getModules() {
        return modules;
    }

    /**
     * Returns the first module with a matching identifier, or null when none matches.
     */
    public ModuleInfo findModule(String identifier) {
        for (ModuleInfo module : modules) {
            if (TextUtils.equals(module.getIdentifier(), identifier)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Only the first module matching the event's id is changed; its state and progress are stored
     * before the progress payload is posted.
     */
    public void updateModuleProgress(RefreshModuleProgressEvent e) {
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo module = modules.get(i);
            if (TextUtils.equals(module.getIdentifier(), e.getModuleId())) {
                module.setState(e.getState());
                module.setTag(e.getProgress());
                // On state 3 the current version and build number are copied into the old version
                // fields.
                if (e.getState() == 3) {
                    module.setOldVersion(module.getVersion());
                    module.setOldBuildNo(module.getBuildNo());
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_PROGRESS, true);
                notifyItemChanged(i, bundle);
                break;
            }
        }
    }

    /**
     * Posts a count payload for the first matching module; the badge then reads the count from the
     * module itself.
     */
    public void notifyTaskCountChanged(@NonNull String identifier, int taskCount) {
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo module = modules.get(i);
            if (TextUtils.equals(module.getIdentifier(), identifier)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_COUNT, true);
                notifyItemChanged(i, bundle);
                break;
            }
        }
    }

    /**
     * A single removal is notified, so neighbouring items animate into place.
     */
    public void removeModule(int position) {
        modules.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setOnItemTouchListener(OnItemTouchListener itemTouchListener) {
        this.itemTouchListener = itemTouchListener;
    }

    public void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Identifiers come out in the current display order, including any drag reordering.
     */
    public String[] getModuleIdentifiers() {
        List<String> list = new ArrayList<>();

        for (ModuleInfo module : modules) {
            list.add(module.getIdentifier());
        }

        return list.toArray(new String[list.size()]);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, ModuleInfo module);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(AppGridHolder holder);
    }

    public interface OnItemTouchListener {
        void onItemTouch(AppGridHolder holder);
    }

    public interface OnDataChangeListener {
        void onChange(List<ModuleInfo> modules);
    }
}
