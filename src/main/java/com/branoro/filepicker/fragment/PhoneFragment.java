/*
 * Browses device storage as a folder tree: a vertical list shows the current directory's entries
 * and a horizontal breadcrumb shows the path opened so far. Opening a folder lists it and appends
 * its path to the breadcrumb. Clicking a breadcrumb entry or calling goUp trims the breadcrumb and
 * lists the directory now at its end, with a one-entry breadcrumb standing for the first storage
 * root. Each listing goes through listFiles, which records currentPath so sort or hidden-file
 * changes can relist the same directory.
 */
package com.branoro.filepicker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.DividerLine;
import com.branoro.filepicker.adapter.PhoneAdapter;
import com.branoro.filepicker.adapter.PhoneDirAdapter;
import com.branoro.filepicker.type.SortField;
import com.branoro.filepicker.utils.FileUtils;
import com.branoro.filepicker.utils.StorageUtils2;

import java.io.File;
import java.util.List;

/**
 * 手机中的文件列表界面
 */

public class PhoneFragment extends Fragment {
    /** 文件列表视图，用于显示一级目录中的文件 */
    private RecyclerView fileRecycler;
    /** 目录地址列表 */
    private RecyclerView dirRecycler;
    /**
     * Created only when at least one storage path is found, and null otherwise.
     */
    private PhoneAdapter fileAdapter;
    private PhoneDirAdapter dirAdapter;
    /** 获取到手机的存储路径 */
    private List<String> storagePaths;
    /** 当前显示的目录 */
    private String currentPath;
    /** 是否显示隐藏文件 */
    private boolean showHidden = false;
    /** 默认按照文件名排序 */
    private SortField sortType = SortField.NAME;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建该界面前需要获取到 手机的存储目录
        storagePaths = StorageUtils2.getStoragePaths();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, null);
        fileRecycler = (RecyclerView) view.findViewById(R.id.phone_recycler_view);
        dirRecycler = (RecyclerView) view.findViewById(R.id.dir_recycler_view);
        // initFileList runs first, yet its click listener uses dirAdapter. That works because
        // clicks arrive only after initDirList has set it.
        initFileList();
        initDirList();
        return view;
    }

    /**
     * 初始化文件列表，默认显示第一个存储目录下的文件
     */
    private void initFileList() {
        FilePickerAcitivty context = (FilePickerAcitivty) getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);    // 理论上该界面的都是纵向的
        fileRecycler.setLayoutManager(linearLayoutManager);
        // 如果能够正常的获取即存储目录
        if (storagePaths != null && !storagePaths.isEmpty()) {
            // 打印所有的存储目录
            for (String path : storagePaths) {
                Log.d("FilePicker", path);
            }
            // 这里只取第一个存储目录
            fileAdapter = new PhoneAdapter(context, listFiles(storagePaths.get(0), sortType));
            fileAdapter.setActivity((FilePickerAcitivty) getActivity());    // 指定activity
            fileAdapter.setClickListener(new PhoneAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(File file, int position) {
                    // 点击目录时进入该目录
                    if (file.isDirectory()) {
                        fileAdapter.setFiles(listFiles(file.getPath(), sortType));
                        dirAdapter.addPath(file.getPath());    // 改变目录集合
                        // 刷新文件列表
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            });

            fileRecycler.setAdapter(fileAdapter);
            // 添加分割线
            DividerLine dividerLine = new DividerLine(DividerLine.HORIZONTAL);
            dividerLine.setThickness(1);    // 宽为1
            dividerLine.setColor(0xffdddddd);
            fileRecycler.addItemDecoration(dividerLine);
        }
    }

    /**
     * 初始化目录视图
     */
    private void initDirList() {
        FilePickerAcitivty context = (FilePickerAcitivty) getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {    // 禁止滚动
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dirAdapter = new PhoneDirAdapter(context.getBaseContext());
        dirRecycler.setLayoutManager(linearLayoutManager);
        dirRecycler.setAdapter(dirAdapter);
        // 设置点击监听器
        dirAdapter.setOnItemClickListener(new PhoneDirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(List<String> paths, int position, int needRefresh) {
                // The range starts after the clicked entry and spans the number of trimmed entries.
                dirAdapter.notifyItemRangeRemoved(position + 1, needRefresh);
                // A one-entry list holds only the root label, which is not a real path, so it maps
                // to the first storage directory. For example, with root, /s/a and /s/a/b,
                // clicking position 1 removes one entry at index 2 and lists /s/a.
                if (paths.size() == 1) {    // 就是手机存储目录
                    fileAdapter.setFiles(listFiles(storagePaths.get(0), sortType));
                } else {
                    fileAdapter.setFiles(listFiles(paths.get(paths.size()-1), sortType));
                }
                fileAdapter.notifyDataSetChanged(); // 改变数据项集合
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the adapter's activity reference so the adapter no longer points at the activity
        // once the fragment is destroyed.
        if (fileAdapter != null) {
            fileAdapter.setActivity(null);
        }
        super.onDestroy();
    }

    /**
     * 返回上一级目录
     * @return true-已返回上一级,false-当前只有手机存储这一级目录
     */
    public boolean goUp() {
        // 如果有两级目录以上，我们可以去除最后一级一级返回，否则就直接返回首页
        if (dirAdapter.getPaths() != null && dirAdapter.getPaths().size() > 1) {
            // 去除最后一级
            dirAdapter.removeLastPath();
            // 获取剩余的目录集合
            List<String> path = dirAdapter.getPaths();
            // After removal the size equals the index of the removed entry. Three entries shrink
            // to two, so index 2 is reported removed and path.get(1) is listed. Two entries shrink
            // to one, so the first storage root is listed.
            int lastPos = path.size();
            dirAdapter.notifyItemRemoved(lastPos);
            String filePath;
            if (lastPos >= 2) {
                filePath = path.get(lastPos - 1);
            } else {
                // 只剩手机存储目录时显示第一个存储目录
                filePath = storagePaths.get(0);
            }
            fileAdapter.setFiles(listFiles(filePath, sortType));
            fileAdapter.notifyDataSetChanged();
            // 上升
            return true;
        }
        // false tells the caller the breadcrumb is already at the root, with nothing left to go up
        // to.
        return false;
    }

    /**
     * 从外部改变排序类型
     */
    public void setSortType(SortField sortType) {
        this.sortType = sortType;
        // Relists currentPath, the last directory passed to listFiles, in the new order.
        fileAdapter.setFiles(listFiles(currentPath, sortType));
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 从外部设置是否显示隐藏文件
     */
    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        // Relists the current directory so hidden entries appear or vanish at once.
        fileAdapter.setFiles(listFiles(currentPath, sortType));
        fileAdapter.notifyDataSetChanged();
    }

    private List<File> listFiles(String path,
                                 SortField sortField) {
        // Each listing updates currentPath, which setSortType and setShowHidden rely on to relist
        // the directory on screen.
        this.currentPath = path;
        List<File> files;
        switch (sortField) {
            case TIME:
                files = FileUtils.listFilesSortedByTime(path, showHidden);
                break;
            case SIZE:
                files = FileUtils.listFilesSortedBySize(path, showHidden);
                break;
            // NAME and any other sort field fall through to name order.
            default:
                files = FileUtils.listFilesSortedByName(path, showHidden);
                break;
        }
        return files;
    }

    /**
     * 判断当前目录是否显示隐藏文件
     */
    public boolean isShowHidden() {
        return showHidden;
    }
}
