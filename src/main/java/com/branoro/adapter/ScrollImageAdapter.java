/*
 * Shows a strip of device images from a MediaStore cursor, capped at 200 rows, and lets the user
 * tick up to nine of them. Each row reads its file path from the DATA column. A row whose file no
 * longer exists is collapsed to zero width rather than removed, so positions stay aligned with
 * cursor rows. The click handler keeps two structures in step, both keyed by path: checkedMap
 * holds the tick state and selectedPaths holds the order in which images were chosen. The adapter
 * closes the previous cursor whenever a different one is swapped in.
 */
package com.branoro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScrollImageAdapter extends RecyclerView.Adapter {
    /**
     * Only the first 200 cursor rows are ever shown, however many images the cursor holds.
     */
    private static final int MAX_ITEM_COUNT = 200;
    /**
     * Upper bound on selectedPaths; once it is reached, further ticks are refused with a toast.
     */
    private static final int MAX_SELECT_COUNT = 9;
    private Context context;
    private Cursor cursor;

    /**
     * Maps a path to its tick state; a missing key counts as unticked.
     */
    private ArrayMap<String,Boolean> checkedMap;
    private List<String> selectedPaths;
    private OnItemCheckChangeListener checkChangeListener;
    public ScrollImageAdapter(Context context){
        this.context = context;
        this.checkedMap = new ArrayMap<>();
        this.selectedPaths = new ArrayList<>();
    }

    /**
     * Passing the current cursor again does nothing. this.cursor is switched before the old cursor
     * is closed, so later binds read the new cursor.
     */
    public void swapCursor(Cursor cursor){
        MLog.i("update scroll photo");
        if (this.cursor!=cursor){
            Cursor oldCursor = this.cursor;
            this.cursor = cursor;
            notifyDataSetChanged();
            if (oldCursor!=null){
                oldCursor.close();
            }
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Moves the shared cursor to the given row and returns it; a null or closed cursor is returned
     * without moving.
     */
    public Cursor getCursorAt(int position){
        if (cursor!=null&&!cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }

    public  String getPathAt(int position){
        Cursor cursor = getCursorAt(position);
        // The DATA column holds the image's file path.
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        return path;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((ViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent,viewType);
    }

    public ViewHolder createPhotoHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.view_scroll_photo_item,parent,false);
        return new ViewHolder(view);
    }
    public void  bindPhoto(final ViewHolder holder, int position){
        final String path = getPathAt(position);
        File file = new File(path);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // A row whose file is gone keeps its position but gets zero width, and its image, tick and
        // click listener are not rebound. The width goes back to WRAP_CONTENT when the view is
        // reused for a file that exists.
        if (!file.exists()){
            params.width = 0;
            holder.itemView.setLayoutParams(params);
        }else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(params);

            Glide.with(holder.itemView.getContext())
                    .load(file)
                    .asBitmap()
                    .placeholder(new ColorDrawable(Color.GRAY))
                    .error(R.drawable.chat_image_download_failed)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.imageView);
            Boolean isChecked = checkedMap.get(path);
            holder.selectView.setImageResource(isChecked!=null&&isChecked?R.drawable.ic_chat_select
                    :R.drawable.ic_chat_unselect);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkChangeListener!=null){
                        // The position is looked up again at click time because the one captured
                        // at bind may be stale. NO_POSITION means the holder is not currently
                        // attached to a data position, so the tap is ignored.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        String selectPath = getPathAt(position);

                        Boolean checked = checkedMap.get(selectPath);
                        boolean isChecked = checked!=null&&checked;
                        if(isChecked){
                            holder.selectView.setImageResource(R.drawable.ic_chat_unselect);
                            selectedPaths.remove(selectPath);
                        }else {
                            // A tick beyond the ninth is refused before any state changes, so
                            // checkedMap, selectedPaths and the listener are all left as they
                            // were.
                            if (selectedPaths.size()>=MAX_SELECT_COUNT){
                                ToastBean.getInstance().showToast(context.getString(R.string.nine_photo_select,MAX_SELECT_COUNT));
                                return;
                            }
                            selectedPaths.add(selectPath);
                            holder.selectView.setImageResource(R.drawable.ic_chat_select);

                        }

                        // Both structures are updated before the listener learns the new state.
                        // With no listener set, taps change nothing.
                        checkedMap.put(selectPath,!isChecked);
                        checkChangeListener.onCheckChange(v,position,!isChecked);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // For example, a cursor of 350 images shows 200 rows, 12 images show 12 rows, and no
        // cursor shows none.
        return Math.min(MAX_ITEM_COUNT, cursor != null ? cursor.getCount() : 0);
    }

    public  static class  ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        ImageView selectView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.image_item);
            selectView = (ImageView)itemView.findViewById(R.id.select_item);
        }
    }

    public interface  OnItemCheckChangeListener{
        void onCheckChange(View v, int position, boolean isChecked);
    }
    
    public void setCheckChangeListener(OnItemCheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }
    
    public int getSelectedCount(){
        return selectedPaths.size();
    }
    
    
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Resets every tick and rebinds all rows so their icons show unticked.
     */
    public void clearSelection() {
        checkedMap.clear();
        selectedPaths.clear();
        notifyDataSetChanged();
    }
}
