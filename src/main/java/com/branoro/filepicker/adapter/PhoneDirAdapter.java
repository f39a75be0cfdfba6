/*
 * Backs the horizontal breadcrumb of opened directories. The list starts with a root label,
 * PhoneFragment appends full paths as folders open, and each entry shows the last part of its
 * path. Clicking any entry but the last reports the kept prefix, the clicked position and how many
 * trailing entries go, then swaps that prefix in as the new list. The adapter itself notifies only
 * insertions, so removals from clicks and removeLastPath leave the notification to the caller.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.filepicker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 适配器
 * 手机目录视图
 */

public class PhoneDirAdapter extends RecyclerView.Adapter {

    /** 设置的点击事件监听器 */
    private OnItemClickListener listener;
    /** 填充器 */
    private LayoutInflater inflater;
    /** 显示的路径集合 */
    private List<String> paths;

    /**
     * The root entry is a display label rather than a path, and PhoneFragment maps a one-entry
     * list back to the first storage directory.
     */
    public PhoneDirAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        paths = new ArrayList<>();
        // 默认已经有手机存储目录了
        paths.add("手机存储");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDirHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDirHolder((DirItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return paths != null ? paths.size() : 0;
    }

    /**
     * 创建ViewHolder
     */
    public DirItemHolder createDirHolder(ViewGroup parent, int viewType) {
        return new DirItemHolder(inflater.inflate(R.layout.file_picker_phone_dir, parent, false));
    }

    /**
     * ViewHolder与View绑定
     */
    public void bindDirHolder(final DirItemHolder holder, final int position) {
        if (paths != null) {
            // File.getName returns the part after the last separator, so /a/b shows b, and the
            // root label, having no separator, shows unchanged.
            File file = new File(paths.get(position));
            holder.dirName.setText(file.getName());
            holder.dirName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击的不是最后一级目录时才处理
                    if (position != getItemCount() - 1) {
                        // 需要刷新的
                        int needRefresh = getItemCount() - position - 1;
                        // With four entries and a click at 1, needRefresh is 4 - 1 - 1 = 2 and
                        // entries 0 and 1 are kept. The listener is called before paths is
                        // replaced, so during the callback getPaths still returns the longer list.
                        List<String> curPaths = new ArrayList<>(position + 1);
                        // 保留点击位置及其之前的目录
                        for (int i = 0; i <= position; i++) {
                            curPaths.add(paths.get(i));
                        }
                        // 如果有点击监听器，告诉他自己点击的位置及其上面的集合
                        if (listener != null) {
                            // position-超过自己, 及之后的目录全部删除
                            listener.onItemClick(curPaths,position, needRefresh);
                        }
                        // 清除超越部分,需要将后面的目录也一并清除
                        paths = curPaths;
                    }
                }
            });
        }
    }

    /**
     * 设置点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Item点击监听器
     */
    public interface OnItemClickListener {
        void onItemClick(List<String> paths, int position, int needRefresh);
    }

    /**
     * 添加一级目录
     */
    public void addPath(String path) {
        paths.add(path);
        // After the append the new entry sits at index size - 1, which is the position reported as
        // inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * 获取目录集合
     */
    public List<String> getPaths() {
        // Returns the live list rather than a copy, so changes made through it alter what the
        // adapter shows without any notification.
        return paths;
    }

    /**
     * 直接设置目录集合
     */
    public void setPaths(List<String> paths) {
        // Replaces the list without notifying the view, so the caller must refresh it.
        this.paths = paths;
    }

    public String removeLastPath() {
        // Removes and returns the last entry without notifying. On a one-entry list this removes
        // the root label, so PhoneFragment calls it only with two or more entries.
        return paths.remove(getItemCount() - 1);
    }

}
