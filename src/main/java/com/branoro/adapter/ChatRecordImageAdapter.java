/*
 * Shows image messages in a staggered grid under full-width month headers, loading each image with
 * Glide straight from its message. Row building is inherited from ChatRecordStickyAdapter, and
 * buildItems also collects every message passed to it in images, which getImages returns.
 * Selection works through checkedStates, keyed by layout position, and selectAll overrides the
 * stored states while rows are bound. refreshItemByTaskId rebinds the row whose message has a
 * given task id.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.branoro.adapter.holder.ChatRecordImageHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.connect.R;
import com.branoro.glide.IMMessageListener;
import com.branoro.im.sdk.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordImageAdapter extends ChatRecordStickyAdapter {

    private Context context;

    private boolean editMode;

    private boolean selectAll;

    private OnItemClickListener itemClickListener;

    /**
     * 选中状态集合
     */
    private SparseBooleanArray checkedStates;

    /**
     * Grows with every buildItems call and is never trimmed here, unlike the file adapter, which
     * keeps only the latest batch.
     */
    private ArrayList<IMMessage> images;

    public ChatRecordImageAdapter(Context context) {
        this.context = context;
        checkedStates = new SparseBooleanArray();
        images = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_chat_record_sticky_header,
                            parent, false);
            return new ChatRecordStickyHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_chat_record_image,
                            parent, false);
            final ChatRecordImageHolder holder = new ChatRecordImageHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StickyItem item = items.get(position);
        if (holder instanceof ChatRecordStickyHolder) {
            ChatRecordStickyHolder viewHolder = (ChatRecordStickyHolder) holder;
            // The cast assumes a StaggeredGridLayoutManager; full span makes the header cover
            // every column instead of one cell.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            viewHolder.titleView.setText(item.data.toString());
        } else {
            final IMMessage message = (IMMessage) item.data;
            final ChatRecordImageHolder viewHolder = (ChatRecordImageHolder) holder;
            // The IMMessage itself is the Glide model, so Glide needs a loader registered for that
            // type. The placeholder shows while the image loads, and the error drawable shows if
            // it fails.
            Glide.with(viewHolder.rootView.getContext())
                    .load(message)
                    .asBitmap()
                    .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                    .error(R.drawable.chat_image_download_failed)
                    .listener(new IMMessageListener(viewHolder.imageView))
                    .into(viewHolder.imageView);
            // INVISIBLE keeps the box's space, so cells keep the same layout in and out of edit
            // mode.
            viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
            // Detaching first stops the bind from storing selectAll's true into checkedStates for
            // every row.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(selectAll || checkedStates.get(viewHolder.getLayoutPosition()));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates.put(viewHolder.getLayoutPosition(), isChecked);
                }
            });
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        // toggle fires the check listener, which records the new state under this
                        // row's position.
                        viewHolder.checkBox.toggle();
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(message);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Matches onCreateViewHolder: 1 gives the header layout, and 0 gives the image cell.
        return items.get(position).header ? 1 : 0;
    }

    @Override
    public void buildItems(List<IMMessage> data) {
        // The parent builds the rows first; afterwards the whole batch is added to images in its
        // given order.
        super.buildItems(data);
        images.addAll(data);
    }

    public void setEditMode(boolean editMode) {
        if (!editMode) {
            checkedStates.clear();
        }
        if (this.editMode != editMode) {
            this.editMode = editMode;
            // Rebinds every row, which shows or hides each check box.
            notifyDataSetChanged();
        }
    }

    public void setSelectAll(boolean selectAll) {
        // Nothing happens when the value is unchanged; checks are cleared only when select-all is
        // turned off.
        if (this.selectAll != selectAll) {
            this.selectAll = selectAll;
            if (!selectAll) {
                checkedStates.clear();
            }
            notifyDataSetChanged();
        }
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public SparseBooleanArray getCheckedStates() {
        return checkedStates;
    }

    public void clearChecked() {
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public ArrayList<IMMessage> getImages() {
        return images;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void refreshItemByTaskId(String taskId) {
        // adapter positions include the month headers, so search the displayed items
        for (int i = 0; i < items.size(); i++) {
            StickyItem item = items.get(i);
            if (!item.header && TextUtils.equals(taskId, ((IMMessage) item.data).getTaskId())) {
                // Only the first match is rebound, which makes Glide load that message's image
                // again.
                notifyItemChanged(i);
                break;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessage message);
    }
}
