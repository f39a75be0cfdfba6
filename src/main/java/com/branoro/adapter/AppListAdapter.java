/*
 * Shows ModuleInfo entries in a RecyclerView, optionally grouped under sticky category headers.
 * setModules resets the grouping state and rebuilds the flat items list through addModules, which
 * inserts a header whenever a module's category differs from the previous one, so modules sorted
 * by category get one header per category. onBindViewHolder picks the holder by isHeader, sends
 * button and row clicks to one OnItemClickListener, and sets each row's divider type.
 * updateModuleProgress changes one module's state in place and rebinds only that row.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.branoro.adapter.holder.AppListHolder;
import com.branoro.adapter.holder.AppListStickyHolder;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.widget.GroupDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int STICKY_TYPE = 1;
    protected static final int NORMAL_TYPE = 0;
    protected List<ListItem> items;
    /**
     * Category of the last header added. setModules resets it to null, so the first module with a
     * non-null category always opens a new group.
     */
    String lastCategoryName = "";
    /**
     * Number of headers added so far. Added to the module index, it gives a header's index in
     * items, because each earlier header shifts the later rows down by one.
     */
    int categoryCount = 0;
    /**
     * Index in items of the current group's header. It is stored in every ListItem of that group
     * and stays 0 when not grouping.
     */
    int lastHeaderPosition = 0;
    private boolean groupByCategory;
    private OnItemClickListener onItemClickListener;

    public AppListAdapter(boolean groupByCategory) {
        this.groupByCategory = groupByCategory;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case STICKY_TYPE:
                return new AppListStickyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_app_list_sticky_header, parent, false));
            case NORMAL_TYPE:
            default:
                return new AppListHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_app_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a header, data holds the category name; for a row, it holds the ModuleInfo.
        final ListItem item = items.get(position);
        if (holder instanceof AppListStickyHolder) {
            AppListStickyHolder stickyHolder = (AppListStickyHolder) holder;
            stickyHolder.titleView.setText(item.data.toString());
        } else {
            final ModuleInfo moduleInfo = (ModuleInfo) item.data;
            final AppListHolder listHolder = (AppListHolder) holder;
            listHolder.itemView.setTag(moduleInfo.getIdentifier());
            // 1-based rank from the adapter position. It counts header rows too, which is why it
            // is hidden when grouping.
            listHolder.numberView.setText(String.valueOf(position + 1));
            listHolder.numberView.setVisibility(groupByCategory ? View.GONE : View.VISIBLE);
            listHolder.nameView.setText(moduleInfo.getName());
            Glide.with(holder.itemView.getContext())
                    .load(URL.getDownloadUrl(moduleInfo.getIcon()))
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .into(listHolder.iconView);
            ModuleUIHelper.updateProgressButton(moduleInfo, listHolder.buttonView);
            // The size is multiplied by 1024 before formatting. For example, 2048 is passed as
            // 2097152.
            listHolder.sizeView.setText(FileUtil.convertFileSize(moduleInfo.getSize() * 1024));
            // The button and the whole row go to the same listener, told apart by the view
            // argument. The listener field is read at click time, so a listener set after binding
            // still receives clicks.
            listHolder.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(listHolder.buttonView, moduleInfo);
                    }
                }
            });
            listHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(listHolder.itemView, moduleInfo);
                    }
                }
            });
            // A row gets a full-width divider when it is the last row or the next row is a header,
            // which closes its group; other rows get BEGIN. For items [H, A, B, H, C]: A gets
            // BEGIN, B gets FULL and C gets FULL.
            if ((position + 1 < items.size() && items.get(position + 1).isHeader) ||
                    position == items.size() - 1) {
                listHolder.type = GroupDividerItemDecoration.DividerType.FULL;
            } else {
                listHolder.type = GroupDividerItemDecoration.DividerType.BEGIN;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setModules(List<ModuleInfo> modules) {
        // Null or empty input returns early and leaves the current items as they are; it does not
        // clear them.
        if (modules == null || modules.isEmpty()) {
            return;
        }
        items.clear();
        lastCategoryName = null;
        lastHeaderPosition = 0;
        categoryCount = 0;
        //添加分类
        addModules(modules);
        notifyDataSetChanged();
    }

    protected void addModules(List<ModuleInfo> modules) {
        for (int i = 0, n = modules.size(); i < n; i++) {
            ModuleInfo moduleInfo = modules.get(i);
            if (groupByCategory) {
                String categoryName = moduleInfo.getCategoryName();
                // Trace for modules a(X), b(X), c(Y). At i=0 the header goes to 0 and a to 1, and
                // b goes to 2. At i=2 the header goes to 2+1=3 and c to 4.
                if (!TextUtils.equals(lastCategoryName, categoryName)) {
                    lastHeaderPosition = i + categoryCount;
                    lastCategoryName = categoryName;
                    categoryCount++;
                    items.add(new ListItem(lastHeaderPosition, true, categoryName));
                }
            }
            items.add(new ListItem(lastHeaderPosition, false, moduleInfo));
        }
    }

    public void updateModuleProgress(RefreshModuleProgressEvent event) {
        // Linear scan that skips headers, whose data is a String. Only the first module with a
        // matching identifier is updated.
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.isHeader) {
                continue;
            }
            if (TextUtils.equals(((ModuleInfo) item.data).getIdentifier(),
                    event.getModuleId())) {
                ModuleInfo moduleInfo = (ModuleInfo) item.data;
                // The ModuleInfo is changed in place, so the row reads the new state and progress
                // when notifyItemChanged rebinds it.
                moduleInfo.setState(event.getState());
                moduleInfo.setTag(event.getProgress());
                MLog.d(String.format(Locale.getDefault(), "%s notify index:%d,state:%d,progress:%d;",
                        moduleInfo.getName(),
                        i,
                        event.getState(),
                        event.getProgress()));
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isHeader ? STICKY_TYPE : NORMAL_TYPE;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ModuleInfo item);
    }

    /**
     * One entry of the flat list: either a header whose data is a category name, or a module row
     * whose data is a ModuleInfo. position is the index of the group's header.
     */
    protected static final class ListItem {
        public int position;
        public boolean isHeader;
        public Object data;

        public ListItem(int position, boolean isHeader, Object data) {
            this.position = position;
            this.isHeader = isHeader;
            this.data = data;
        }
    }
}
