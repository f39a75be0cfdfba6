/*
 * Lists files of one category queried from the media store, sorted by time by default, in a
 * vertical list with dividers. newInstance stores the category in the arguments and onCreate reads
 * it back. onCreateView builds the list and starts a background load, which filters cursor rows to
 * existing, non-empty files and hands them to the adapter on the main thread. A long press offers
 * to open the file or to show a dialog with its path, size and modification time.
 */
package com.branoro.filepicker.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.CommonAdapter;
import com.branoro.filepicker.adapter.DividerLine;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.type.FileCategory;
import com.branoro.filepicker.type.SortField;
import com.branoro.filepicker.utils.FileActions;
import com.branoro.filepicker.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类中通用的界面
 * 只需要指定类型即可
 */

public class CategoryCommomFragment extends Fragment {

    private CommonAdapter adapter;
    /**
     * Used when there are no arguments at all, while arguments without the key set it to null.
     */
    private FileCategory category = FileCategory.DOCUMENT;  // 默认就是文档类型
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Passed to the media store query, and onCreate sets it to TIME.
     */
    private SortField sortType;
    private TextView loadingView;

    /**
     * 构造该类、并将界面的类型交给它
     */
    public static CategoryCommomFragment newInstance(FileCategory type) {
        // Creating through this factory keeps the category in the arguments bundle, which the
        // framework restores when it recreates the fragment, unlike a constructor parameter.
        CategoryCommomFragment fragment = new CategoryCommomFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate.
        bundle.putSerializable("CategoryType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            category = (FileCategory) bundle.getSerializable("CategoryType");
        }
        // 默认按照其修改时间排序
        sortType = SortField.TIME;
        // Captured once here and later used off the main thread by the load task, as well as for
        // the dialogs.
        context = this.getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        /**
         * 加载完布局可以直接开始布置其视图了
         */
        View view = inflater.inflate(R.layout.fragment_category_commom, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.category_commom_view);
        loadingView = (TextView) view.findViewById(R.id.category_commom_loading);

        adapter = new CommonAdapter(context);
        // Returning false turns off predictive item animations for this list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {    // 禁止滚动
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);    // 理论上该界面的都是纵向的
        recyclerView.setLayoutManager(linearLayoutManager);

        // 设置Activity
        adapter.setActivity((FilePickerAcitivty) getActivity());
        // The chooser's entries come from the file_picker_long array. Index 0 opens the file, 1
        // shows its details and any other index does nothing, so the array order must match this
        // switch.
        adapter.setLongClickListener(new CommonAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(int position, final FileInfo info) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle((CharSequence) null);
                builder.setItems(context.getResources().getStringArray(R.array.file_picker_long),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        switch (index) {
                            case 0:
                                openFile(info);
                                break;

                            case 1:
                                showFileInfo(info);
                                break;

                            default:
                                break;
                        }
                    }
                });
                builder.setNegativeButton(null, null);
                builder.setPositiveButton((CharSequence) null, (DialogInterface.OnClickListener) null);
                builder.show();
            }
        });

        recyclerView.setAdapter(adapter);
        // 需要分割线
        DividerLine dividerLine = new DividerLine(DividerLine.HORIZONTAL);
        dividerLine.setThickness(1);    // 宽为1
        dividerLine.setColor(0xffdddddd);
        recyclerView.addItemDecoration(dividerLine);

        // 加载对应类型的文件
        loadFiles();
        // loadFiles runs asynchronously, so the view is returned before any files arrive.
        return view;
    }

    private void openFile(FileInfo info) {
        FileActions.open(context, new File(info.getData()));
    }

    private void showFileInfo(FileInfo info) {
        File file = new File(info.getData());
        String template = context.getString(R.string.file_picker_file_detail);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.file_picker_file_info);
        // The template is filled with three values in order (path, formatted size, modification
        // time), so its placeholders must follow that order. Size and time are read from the file
        // at this moment, not from the values stored when the list was loaded.
        builder.setMessage(String.format(template,file.getPath(),FileUtils.formatFileSize(file.length())
                ,formatDate(file.lastModified())));
        builder.setPositiveButton(R.string.file_picker_iknow,null);
        builder.show();
    }

    public String formatDate(long millis) {
        // A new formatter is built on each call with the default locale and time zone, giving
        // year-month-day and 24-hour hours:minutes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // DateFormat.format(Object) accepts the boxed long as a Number and treats it as
        // milliseconds since the epoch.
        return formatter.format(millis);
    }

    /**
     * 加载对应的文件到列表中
     */
    private void loadFiles() {
        // A raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the main
        // thread, so the views are touched only after loading ends. As an anonymous inner class,
        // the task holds this fragment until it completes.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return collectFiles(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                // The unchecked cast holds because collectFiles returns a List<FileInfo>.
                showFiles((List<FileInfo>)o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * 后台加载文件数据
             */
            protected List<FileInfo> collectFiles(Object... params) {
                // Starting from an empty list means showFiles gets an empty list, never null, when
                // the cursor is null or has no rows.
                List<FileInfo> fileInfos = new ArrayList<>();   // 返回空List要好过于null
                Cursor cursor = FileUtils.queryFiles(context, category, sortType);
                try {
                // moveToFirst returns false for an empty cursor, which skips the do-while instead
                // of reading a row that does not exist.
                if (cursor != null && cursor.moveToFirst()) {
                    long startTime = System.currentTimeMillis();
                    do {
                        FileInfo fileInfo = new FileInfo();
                        // getColumnIndex returns -1 for a column the query did not select, so the
                        // query must include DATA, _ID, SIZE and DATE_MODIFIED.
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        fileInfo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                        fileInfo.setData(filePath);
                        fileInfo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
                        fileInfo.setModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)));
                        // 过滤不存在的，防止被标记删除但尚未在数据库中删除的情况
                        File file = new File(filePath);
                        // 过滤大小为0的，防止文件不存在或者为空
                        if (fileInfo.getSize() > 0 && file.exists() && file.length() > 0) {
                            fileInfos.add(fileInfo);
                        }
                        // Every row is logged, including the dropped ones.
                        Log.d("Picker", fileInfo.toString());
                    } while (cursor.moveToNext());
                    Log.d("CategoryCommomFragment", "doInBackground cost:"+(System.currentTimeMillis() - startTime)+"ms");
                }
                } finally {
                    // finally closes the cursor even if reading a row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // 获取所有符合条件的文件后需要交给adapter处理，同时刷新就可以了
                return fileInfos;
            }

            protected void showFiles(List<FileInfo> data) {
                super.onPostExecute(data);
                // Each branch toggles both views, so only one of the list and the message is
                // visible.
                if (data == null || data.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    // 展示数据为空
                    loadingView.setText(R.string.file_picker_no_data);
                } else {
                    // The whole data set is replaced, hence the full refresh.
                    adapter.setFiles(data);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            }

        }.execute();
    }

}
