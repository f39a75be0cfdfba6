/*
 * Shows a session's file messages as a list grouped under month headers, with a download or view
 * button label per row, an edit mode with check boxes, and live transfer progress. buildItems
 * turns each batch of messages into header and file rows on an io thread and appends them on the
 * main thread. updateFileState later patches the single row whose file task id matches a transfer
 * update. Checked rows are kept by layout position in checkedStates, which setEditMode,
 * setSelectAll and clearChecked reset, and selectAll overrides the stored states while rows are
 * bound.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.branoro.adapter.holder.ChatRecordFileHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.utils.FileUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordFileAdapter extends ChatRecordStickyAdapter {

    /**
     * Holds only the batch from the latest buildItems call, not every message shown, because each
     * call replaces it; getMessages returns this batch.
     */
    private ArrayList<IMMessage> messages;

    /**
     * 选中状态集合
     */
    private SparseBooleanArray checkedStates;

    private boolean editMode;

    /**
     * While true, every file row binds as checked whatever checkedStates holds.
     */
    private boolean selectAll;

    private OnProgressButtonClickListener progressListener;

    private OnItemClickListener itemClickListener;

    /**
     * Each buildItems call overwrites this, so cancelLoad disposes only the most recent build.
     */
    private Disposable loadDisposable;

    public ChatRecordFileAdapter() {
        checkedStates = new SparseBooleanArray();
        editMode = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the month header layout; any other value gets the file row layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_chat_record_sticky_header,
                            parent, false);
            return new ChatRecordStickyHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_chat_record_file,
                            parent, false);
            final ChatRecordFileHolder holder = new ChatRecordFileHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is cast to FileItem, so items may hold only FileItem instances, which is what
        // buildItems adds.
        final FileItem item = (FileItem) items.get(position);
        if (holder instanceof ChatRecordStickyHolder) {
            ChatRecordStickyHolder viewHolder = (ChatRecordStickyHolder) holder;
            // A header row's data is the year-month text that buildItems produced.
            viewHolder.titleView.setText(item.data.toString());
        } else {
            final IMMessage message = (IMMessage) item.data;
            final ChatRecordFileHolder viewHolder = (ChatRecordFileHolder) holder;
            IMMessage.ElementFile elementFile = message.getElementFile();
            // A message with no file element clears the row's texts and click listener, then returns.
            if (elementFile == null) {
                viewHolder.nameView.setText(null);
                viewHolder.sizeView.setText(null);
                viewHolder.descriptionView.setText(null);
                viewHolder.itemView.setOnClickListener(null);
                return;
            }
            String extensionName = FileUtil.getExtensionName(elementFile.fName);
            viewHolder.nameView.setText(elementFile.fName);
            viewHolder.iconView.setImageResource(FileUtil.getFileIcon(extensionName));
            viewHolder.sizeView.setText(FileUtil.formatFileSize(elementFile.fSize));
            viewHolder.descriptionView.setText(TimeUtil.formatDate(message.getMillisTimestamp()));
            viewHolder.descriptionView.append(" ");
            // The description reads as the formatted date, a space, then the sender name put into
            // the chat_record_form_format string.
            viewHolder.descriptionView.append(viewHolder.itemView.getContext().getString(R.string.chat_record_form_format, message.getFName()));
            // Every branch sets button state 0 and differs only in its label. A row whose lookup
            // state is TRANSING but that has had no progress update still shows download, because
            // progress starts at Integer.MIN_VALUE and fails the progress >= 0 test.
            if (item.fileState == null) {
                viewHolder.buttonView.setState(0);
                viewHolder.buttonView.setCurrentText(com.branoro.wrap.R.string.download);
            } else if (item.fileState.isOk()) {
                viewHolder.buttonView.setState(0);
                viewHolder.buttonView.setCurrentText(R.string.see);
            } else {
                if (item.progress >= 0 && item.progress < 100
                        && item.fileState.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
                    viewHolder.buttonView.setState(0);
                    viewHolder.buttonView.setCurrentText(R.string.downloading);
                } else {
                    viewHolder.buttonView.setState(0);
                    viewHolder.buttonView.setCurrentText(com.branoro.wrap.R.string.download);
                }
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a tap toggles the check box, whose listener records the change;
                    // outside edit mode the FileItem goes to itemClickListener, if one is set.
                    if (editMode) {
                        viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(view, item);
                        }
                    }
                }
            });
            //checkBox state
            viewHolder.bottomWrapper.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Detaching the listener first stops the bind itself from writing into checkedStates,
            // which would otherwise store true for every row bound while selectAll is on.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(selectAll || checkedStates.get(viewHolder.getLayoutPosition()));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the box changes, not when the row was bound, so it
                    // matches the row's current place in the list.
                    checkedStates.put(viewHolder.getLayoutPosition(), isChecked);
                }
            });
        }
    }

    @Override
    public void addMessages(List<IMMessage> data) {
        // Loading more messages uses the same path as the first load, so each batch is appended
        // after the existing rows.
        buildItems(data);
    }

    @Override
    public void buildItems(List<IMMessage> data) {
        // The raw cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        messages = (ArrayList) data;
        // Rows are built on an io thread, then appended and announced on the main thread. Items
        // are appended, and the last date carries over, so a later batch continues the current
        // month's group.
        final int start = items.size();
        // The io thread fills built, and only the main-thread subscriber copies it into items, so
        // items is never changed off the main thread.
        final List<FileItem> built = new ArrayList<>();
        loadDisposable = Flowable.just(messages).subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> messages) throws Exception {
                        processItems(messages);
                    }

                    public void processItems(List<IMMessage> data) throws Exception {
                        for (int i = 0; i < data.size(); i++) {
                            IMMessage message = data.get(i);
                            // A header is added whenever the year-month text differs from the
                            // previous message's, so a batch is grouped as intended only in time
                            // order; a month that comes back later in the list gets a second
                            // header.
                            String date = TimeUtil.formatDateToYM(message.getMillisTimestamp());
                            if (!TextUtils.equals(lastDate, date)) {
                                // The start size plus the rows built so far is the header's
                                // own index in items. Example: months change at i = 0 and i = 3,
                                // giving headers at 0 and 4, with messages at 1, 2, 3 and 5.
                                lastHeaderPosition = start + built.size();
                                lastDate = date;
                                headerCount++;
                                built.add(new FileItem(lastHeaderPosition, true, date));
                            }
                            // Each file row stores its header's index as its group id.
                            FileItem item = new FileItem(lastHeaderPosition, false, message);
                            // The file state lookup runs here on the io thread. A message with no
                            // file element gets null, which binds as the download label.
                            item.fileState = message.getElementFile() == null ? null : MIMClient.<FileManager>getManager(FileManager.class).fetchFileInfoByTaskId(message.getElementFile().taskId);
                            built.add(item);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> msgs) throws Exception {
                        // The emitted list is not used; the rows come from built.
                        refresh(msgs);
                    }

                    public void refresh(List<IMMessage> data) throws Exception {
                        items.addAll(built);
                        // A full refresh is posted, not a range insert, even though rows are only
                        // appended.
                        notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) throws Exception {
                        // Errors are only logged. The rows built before the failure are not
                        // added, and no refresh is posted.
                        MLog.e(e);
                    }
                });
    }

    public void cancelLoad() {
        // Null before the first buildItems call, in which case nothing is disposed.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    /**
     * Only the first row whose task id matches is updated, then the loop stops. Progress is offset
     * over size, times 100, truncated: offset 512 of 2048 gives 25. A zero file size gives 0 when
     * the offset is also 0, and Integer.MAX_VALUE when it is not, by Java's float-to-int rules.
     */
    public void updateFileState(FileStateInfo fileInfo) {
        for (int i = 0; i < items.size(); i++) {
            // Header rows are skipped before their data is cast to IMMessage.
            if (!items.get(i).header) {
                FileItem item = (FileItem) items.get(i);
                IMMessage message = (IMMessage) item.data;
                if (message.getElementFile() != null && TextUtils.equals(message.getElementFile().taskId, fileInfo.getTaskId())) {
                    item.progress = (int) (((fileInfo.getOffset() * 1f) / fileInfo.getFileSize()) * 100);
                    item.fileState = fileInfo;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setEditMode(boolean editMode) {
        // Leaving edit mode clears the checks even when the mode was already off, but rows are
        // rebound only when the mode actually changes.
        if (!editMode) {
            checkedStates.clear();
        }
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * This rebinds every row on each call, even when the value is unchanged. Turning selectAll on
     * keeps the existing checkedStates entries.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        if (!selectAll) {
            checkedStates.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        this.progressListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ArrayList<IMMessage> getMessages() {
        return messages;
    }

    /**
     * Returns the adapter's own array, so changes a caller makes appear at the next bind.
     */
    public SparseBooleanArray getCheckedStates() {
        return checkedStates;
    }

    public void clearChecked() {
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public interface OnProgressButtonClickListener {
        void onClick(View view, FileItem item);
    }

    public interface OnItemClickListener {
        void onClick(View view, FileItem item);
    }

    public static final class FileItem extends StickyItem {

        /**
         * Integer.MIN_VALUE means no progress update has arrived yet; it fails the progress >= 0
         * test in onBindViewHolder.
         */
        public int progress = Integer.MIN_VALUE;

        /**
         * Set by the lookup in buildItems and replaced by updateFileState; null means no state is
         * known, and the row shows the download label.
         */
        public FileStateInfo fileState;

        public FileItem(int groupId, boolean header, Object data) {
            super(groupId, header, data);
        }
    }
}
