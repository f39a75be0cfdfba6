/*
 * Shows one conversation's file messages as a paged list loaded from the server's roaming-message
 * query, with an edit mode for forwarding or deleting the selected entries. The first page is
 * requested when the fragment first becomes visible, and each later page when the list is scrolled
 * to the bottom, until a short page clears autoLoad. Each server page is filtered through
 * isDeleted and passed to appendMessages, which fills the adapter and, like the server callback,
 * moves the shared lastMessageId cursor. File transfer events from EventBus update the progress of
 * matching items. The selection drives both the forward and delete actions, and a delete reloads
 * the list from the first page.
 */
package com.branoro.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.google.gson.Gson;
import com.branoro.activity.ChatFileActivity;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.adapter.ChatRecordFileAdapter;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.rest.result.BaseImResult;
import com.branoro.type.OrganizationActionType;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

public class ChatRecordFileFragment extends ChatRecordBaseFragment {

    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_transmit)
    Button btnTransmit;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.bottom_layout)
    View bottomLayout;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;
    /**
     * Owns the list items, their checked states and file states; created in initViews, so
     * refreshActionBar and the event handlers rely on initViews having run first.
     */
    private ChatRecordFileAdapter adapter;
    private FileManager fileManager;
    /**
     * Paging cursor sent to the server; null asks for the first page. It is reset by
     * queryRoamingMessages(false) and advanced both in appendMessages and in the server callback.
     */
    private String lastMessageId;
    /**
     * Used for both the server and the local query; any page with fewer than 15 messages ends
     * auto-loading.
     */
    private int pageSize = 15;
    /**
     * Row offset for the local SQL query only: 0 for a fresh load, then 15, 30, and so on for each
     * load-more.
     */
    private int offset = 0;
    /**
     * Set false by showEmptyView.
     */
    private boolean hasData = true;
    private ContactBean contactBean;
    private Gson gson = new Gson();

    /**
     * Passes the conversation sid in the arguments bundle under the key "sid".
     */
    public static ChatRecordFileFragment newInstance(String sid) {
        ChatRecordFileFragment fragment = new ChatRecordFileFragment();
        Bundle args = new Bundle();
        args.putString("sid", sid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_record_file;
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        fileManager = MIMClient.getManager(FileManager.class);
        // Supplies the Rx REST client that queryRoamingMessages uses, so it must be set before
        // onFirstVisible triggers the first query.
        contactBean = ContactBean.getInstance(getContext());
    }

    @Override
    protected void initViews() {
        adapter = new ChatRecordFileAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        // Disabling change animations makes the frequent item updates from transfer progress
        // events redraw in place instead of cross-fading on each update.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        adapter.setOnItemClickListener(new ChatRecordFileAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, ChatRecordFileAdapter.FileItem item) {
                IMMessage message = (IMMessage) item.data;
                Intent intent = new Intent(mContext, ChatFileActivity.class);
                intent.putExtra("message", message);
                // NEW_TASK is required when startActivity is called on a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        mRecyclerView.addOnScrollListener(new PagingScrollListener() {
            @Override
            public void onBottomReached() {
                // autoLoad is false once a short page has arrived, so scrolling to the bottom
                // again sends no further request.
                if (autoLoad) {
                    queryRoamingMessages(true);
                }
            }

        });
        btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardSelected();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first page is loaded lazily, only once the fragment is first shown.
        queryRoamingMessages(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null)
            adapter.cancelLoad();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    protected void refreshActionBar() {
        super.refreshActionBar();
        // The forward and delete bar exists only in edit mode, and the adapter switches its items
        // to checkable rows along with it.
        bottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.setEditMode(editMode);
        // The listener is installed again on every refresh, replacing the previous one, and the
        // box starts out mirroring the adapter's select-all state.
        selectAllBox.setChecked(adapter.isSelectAll());
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setSelectAll(selectAllBox.isChecked());
            }
        });

    }

    @SuppressLint("DefaultLocale")
    void queryLocalMessages(boolean loadMore) {
        try {
            long start = System.currentTimeMillis();
            if (loadMore) {
                offset += pageSize;
            } else {
                offset = 0;
            }
            String sqlForSubtype = String.format("SELECT * FROM Message WHERE type = %d AND subType = %d AND talkerId = (SELECT id FROM Talker WHERE sId = %s ORDER BY sId DESC LIMIT 1) AND msgDeliveryState <> 3 ORDER BY timestamp DESC LIMIT %d OFFSET %d;", MessageType.MESSAGE_CHAT.getTypeValue(), MessageType.SubType.MESSAGE_CHAT_FILE.getValue(), DatabaseUtils.sqlEscapeString(sid), pageSize, offset);
            List<IMMessage> datas = messageManager.query(sqlForSubtype, sid);

            MLog.d("Query chatMessage message time " + (System.currentTimeMillis() - start));
            // An empty first page shows the empty view, while an empty load-more page falls
            // through and reaches appendMessages.
            if (!loadMore && (datas == null || datas.isEmpty())) {
                showEmptyView();
            } else {
                // A short page, for example 9 rows against a pageSize of 15, means the table is
                // exhausted, so auto-loading stops.
                if (datas.size() < pageSize) {
                    autoLoad = false;
                }

                Collections.reverse(datas);
                IMMessage.serial(datas);
                appendMessages(datas, loadMore);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * A fresh load clears the cursor and re-enables auto-loading before the request is sent. The
     * request carries the original sid, the cross-domain appkey, the chat type and the file
     * message type and subtype; the uid is included only when chatType is 1.
     */
    public void queryRoamingMessages(final boolean isLoadMore) {
        if (!isLoadMore) {
            lastMessageId = null;
            autoLoad = true;
        }
        String destSid = MIMClient.getManager(SidManager.class).getOriginalSid(sid);

        String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);

        contactBean.getRxRestClient().queryRoamingMessagesWithUid(chatType == 1 ? MapSDK.getUid() : null, getString(com.branoro.wrap.R.string.base_appkey), destSid, String.valueOf(chatType), lastMessageId, String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()), String.valueOf(MessageType.SubType.MESSAGE_CHAT_FILE.getValue()), pageSize, appkey)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        ((McBaseActivity)getActivity()).showLoading();
                    }
                })
                .compose(this.<BaseImResult<List<IMMessage>>>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                ((McBaseActivity)getActivity()).hideLoading();
            }
        }).subscribe(new Consumer<BaseImResult<List<IMMessage>>>() {
            @Override
            public void accept(BaseImResult<List<IMMessage>> o) throws Exception {
                // A null result is ignored without a toast.
                if (o == null) {
                    return;
                }
                if (o.isSuccess()) {
                    List<IMMessage> list = o.getData();
                    List<IMMessage> deleteList = new ArrayList<>();
                    // An empty or null first page shows the empty view, a null load-more page just
                    // stops auto-loading, and anything else is filtered and appended.
                    if (!isLoadMore && (list == null || list.isEmpty())) {
                        showEmptyView();
                    } else if (list == null) {
                        autoLoad = false;
                    } else {
                        if (list.size() < pageSize) {
                            autoLoad = false;
                        }
                        // keep only messages that were not deleted locally
                        for (IMMessage m : list) {
                            if (!isDeleted(m)){
                                deleteList.add(m);
                            }
                        }
                        // Only the kept messages are serialised and appended; the cursor still
                        // moves to the last message of the server page.
                        IMMessage.serial(deleteList);
                        appendMessages(deleteList, isLoadMore);
                        // appendMessages has already set the cursor to the last kept message, and
                        // this line overwrites it. Example: the server returns 15 messages and the
                        // last 2 are deleted locally; the cursor ends on the 15th rather than the
                        // 13th, so the next request does not return those two again.
                        if (!list.isEmpty()) {
                            lastMessageId = list.get(list.size() - 1).getMid();
                        }
                    }
                } else {
                    // A server failure is shown as "code:message".
                    ToastBean.getInstance().showToast(o.getCode() + ":" + o.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                MLog.e(e);
                ToastBean.getInstance().showToast(e.getMessage());
            }
        });
    }

    /**
     * Replaces the list with the empty layout, calls setEnable(true) on the hosting
     * ChatRecordActivity and invalidates the options menu so it is rebuilt.
     */
    void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        hasData = false;
        ((ChatRecordActivity) getActivity()).setEnable(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * A first page replaces the adapter contents and a later page is added to them. An empty first
     * page shows the empty view, while an empty later page changes nothing, not even the cursor.
     */
    void appendMessages(List<IMMessage> datas, boolean loadMore) {
        if (datas == null || datas.isEmpty()) {
            if (!loadMore) {
                showEmptyView();
            }
            return;
        }
        lastMessageId = datas.get(datas.size() - 1).getMid();
        if (loadMore) {
            adapter.addMessages(datas);
        } else {
            adapter.setMessages(datas);
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the adapter can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransProcessEvent event) {
        FileStateInfo fileStateInfo = event.getFileStateInfo();
        if (fileStateInfo != null) {
            adapter.updateFileState(fileStateInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransDoneEvent event) {
        FileStateInfo fileStateInfo = event.getFileStateInfo();
        if (fileStateInfo != null) {
            // Setting the transferred offset to the file size, for example 2048 of 2048 bytes,
            // makes the item's state read as complete even if the last progress event reported
            // less.
            fileStateInfo.setOffset(fileStateInfo.getFileSize());
            adapter.updateFileState(fileStateInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilePauseEvent event) {
        FileStateInfo fileStateInfo = event.getFileStateInfo();
        if (fileStateInfo != null) {
            adapter.updateFileState(fileStateInfo);
        }
    }

    /**
     * With select-all, the adapter's whole message list is returned. Otherwise the sparse array's
     * keys are item positions, and only entries whose value is true are taken, since an unchecked
     * item can remain as a false entry. Example: {0:true, 3:false, 5:true} selects items 0 and 5.
     */
    private ArrayList<IMMessage> getSelectedMessages() {
        ArrayList<IMMessage> selected;
        if (adapter.isSelectAll()) {
            selected = adapter.getMessages();
        } else {
            SparseBooleanArray checkStates = adapter.getCheckedStates();
            selected=new ArrayList<>();
            int size=checkStates.size();
            for (int i=0;i<size;i++){
                if (checkStates.valueAt(i)){
                    selected.add((IMMessage) adapter.getItems().get(checkStates.keyAt(i)).data);
                }
            }

        }
        return selected;
    }

    /**
     * Opens the contact chooser for multi-target forwarding of the selected messages; with nothing
     * selected it does nothing.
     */
    void forwardSelected() {
        ArrayList<IMMessage> selected = getSelectedMessages();
        if (selected != null && selected.size() > 0) {
            ContactChooserActivity.intent(mContext).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .singleChoice(false).actionType(OrganizationActionType.FORWARDING)
                    .messages(selected)
                    .start();
        }
    }

    /**
     * Asks for confirmation, then removes each selected message through messageManager, reloads
     * the list from the first page and clears the checked states.
     */
    void deleteSelected() {
        final ArrayList<IMMessage> selected = getSelectedMessages();
        if (selected != null && selected.size() > 0) {
            McDialogFragment.newInstance(
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.member_delete_sure)
                            .setMessage(R.string.chat_record_delete_confirm)
                            .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (IMMessage message : selected) {
                                        messageManager.remove(message);
                                    }
                                    queryRoamingMessages(false);
                                    adapter.clearChecked();

                                }
                            })
                            .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                            .create()
            ).showDialog(getFragmentManager());
        }
    }

    /**
     * On Wi-Fi the download starts at once; otherwise a dialog asks first, and only its download
     * button starts it.
     */
    private void onDownloadClick(final View view, final ChatRecordFileAdapter.FileItem item) {
        if (SystemUtil.isWifiConnected(getContext())) {
            startDownload(view, item);
        } else {
            McDialogFragment.newInstance(new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_alert_title).setMessage(R.string.no_wifi_download_tips).setNegativeButton(com.melletix.k9.R.string.cancel, null).setPositiveButton(com.branoro.wrap.R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startDownload(view, item);
                }
            }).create()).showDialog(getFragmentManager());
        }
    }

    /**
     * Starts the download through ChatBean and gives the item a file state keyed by the message's
     * file task id if it had none. It then marks the state as transferring and resets the button
     * to show pause at zero progress; later progress arrives through the transfer events.
     */
    private void startDownload(View view, ChatRecordFileAdapter.FileItem item) {
        IMMessage message = (IMMessage) item.data;
        FileStateInfo fileState = item.fileState;
        ChatBean.getInstance().downFile(message,false);
        if (fileState == null) {
            item.fileState = new FileStateInfo();
            item.fileState.setTaskId(message.getElementFile().taskId);
        }
        item.fileState.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
        ((ProgressButton) view).setCurrentText(com.branoro.wrap.R.string.pause);
        ((ProgressButton) view).setProgress(0.0F);
    }
}
