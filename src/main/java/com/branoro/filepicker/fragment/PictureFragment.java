/*
 * Shows every image MediaStore lists on external storage in a four-column grid, newest first, and
 * offers share and details actions on long press. onCreateView builds the grid, wires the adapter
 * and its long-press dialog, then calls queryImages. Its AsyncTask reads the image rows off the
 * main thread and hands the resulting FileInfo list to showImages on the main thread. The context
 * captured in onCreate is used by the view setup, the dialogs and the background query, so it must
 * be set before onCreateView runs. An empty or failed query replaces the loading text with the
 * no-data message.
 */
package com.branoro.filepicker.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.GalleryGridAdapter;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.utils.FileActions;
import com.branoro.filepicker.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends Fragment {

    private RecyclerView recyclerView;
    private Context context;
    /**
     * Rows are ordered by date added, largest first, so the most recently added image lands at
     * position 0.
     */
    static final   String SORT_ORDER = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
    static final   Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private GalleryGridAdapter adapter;
    /**
     * doQuery reads index 0 as the id, index 1 as the file path and index 2 as the size, so
     * reordering this array changes which setter gets which column.
     */
    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE
    };
    public static final String[] BUCKET_PROJECTION = {
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA
    };
    private TextView loadingText;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's params are not resolved against the
        // container; the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_picture, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.picture_recycle_view);
        loadingText =(TextView) view.findViewById(R.id.category_commom_loading);
        adapter = new GalleryGridAdapter(context);
        // The span count here matches the GridLayoutManager's 4 columns below; if only one of them
        // changes, the column computed in getItemOffsets no longer matches the real column and the
        // gaps become uneven.
        recyclerView.addItemDecoration(new GridSpacingDecoration(4,
                5, true));
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setLongClickListener(new GalleryGridAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, final FileInfo info) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle((CharSequence) null);
                // which is the index of the tapped entry in the file_picker_long string array, so
                // entry 0 must be the share action and entry 1 the details action; any other index
                // does nothing.
                builder.setItems(context.getResources().getStringArray(R.array.file_picker_long), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                shareFile(info);
                                break;
                            case 1:
                                showDetails(info);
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
        // The host activity is cast to FilePickerAcitivty, so attaching this fragment to any other
        // activity throws ClassCastException here.
        adapter.setActivity((FilePickerAcitivty) getActivity());
        // A null selection and null arguments mean no filter: every row under the external images
        // URI is loaded.
        queryImages(null, null);
        return view;
    }



    private void shareFile(FileInfo info) {
        FileActions.shareFile(context,new File(info.getData()));
    }

    /**
     * 查看文件详情
     * @param info 文件信息
     */
    private void showDetails(FileInfo info) {
        // The stored path is read again from disk, so the size and time shown are the file's
        // current values; for a file that no longer exists, length and lastModified both return 0.
        File file = new File(info.getData());
        String detailTemplate = context.getString(R.string.file_picker_file_detail);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.file_picker_file_info);
        // The template is filled positionally with path, formatted size and modification time, so
        // its format specifiers must take three strings in that order.
        builder.setMessage(String.format(detailTemplate, file.getPath(),
                FileUtils.formatFileSize(file.length()), formatDate(file.lastModified())));
        builder.setPositiveButton(R.string.file_picker_iknow, null);
        builder.show();
    }

    /**
     * Formats a millisecond timestamp in the default locale and time zone as year-month-day and
     * hours:minutes on a 24-hour clock.
     */
    public String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(time);
    }

    /**
     * Both arguments are captured by the anonymous task and passed unchanged to the
     * ContentResolver query; execute gets no parameters, so params in doInBackground is empty.
     */
    private void queryImages(final String selection, final String[] selectionArgs) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs on the AsyncTask worker thread, so it only builds the list and touches no
                // views.
                return doQuery(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                // onPostExecute runs on the main thread, which is why view updates live in
                // showImages rather than doQuery. The cast holds because doQuery always returns a
                // List of FileInfo.
                showImages((List<FileInfo>) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected List<FileInfo> doQuery(Object... params) {
                List<FileInfo> list = new ArrayList<>();
                try {
                    Cursor cursor = context.getContentResolver()
                            .query(IMAGE_URI, IMAGE_PROJECTION,
                                    selection, selectionArgs, PictureFragment.SORT_ORDER);
                    // moveToFirst is false for an empty result, so no rows leaves the list empty
                    // instead of reading from an invalid position.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            FileInfo info = new FileInfo();
                            info.setId(cursor.getInt(cursor.getColumnIndex(IMAGE_PROJECTION[0])));
                            info.setData(cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[1])));
                            // Size is read with getInt, so it is limited to int range before being
                            // widened into the long field.
                            info.setSize(cursor.getInt(cursor.getColumnIndex(IMAGE_PROJECTION[2])));
                            list.add(info);
                        } while (cursor.moveToNext());
                    }
                    if (null != cursor)
                        cursor.close();
                } catch (Exception e) {
                    // Any failure while querying or reading is only logged; the rows collected so
                    // far are returned, and an empty list leads to the no-data message.
                    e.printStackTrace();
                }
                return list;
            }

            protected void showImages(List<FileInfo> list) {
                super.onPostExecute(list);
                // doQuery never returns null, so in practice this branch depends only on whether
                // any rows were found.
                if (list != null && !list.isEmpty()) {
                    // The whole data set is replaced, so notifyDataSetChanged forces a full rebind
                    // of the grid.
                    adapter.setFiles(list);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.file_picker_no_data);
                }
            }
        }.execute();
    }


    /**
     * Adds even gaps between grid cells by giving each item insets computed from its column. With
     * includeEdge the outer edges also get a full spacing; without it only the inner gaps are
     * spaced.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position alone, which assumes every item spans one
            // cell and rows fill left to right.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Left and right are split so the two insets meeting between neighbouring cells
                // add up to spacing. With spanCount 4 and spacing 5, integer division gives column
                // 0 left 5 right 1, column 1 left 4 right 2, column 2 left 3 right 3, column 3
                // left 2 right 5, so each inner gap is 5 and both outer edges are 5.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top inset while every row gets a bottom one, so each
                // vertical gap is exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and the last column right 0, inner pairs
                // still sum to spacing, and the first row gets no top inset.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }




}
