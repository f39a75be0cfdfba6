/*
 * Shows a chat's image history as a four-column staggered grid, fetched from the server in pages,
 * and lets the user open, forward or delete selected images. A first visible load and each
 * bottom-reached scroll call loadMessages. It queries roaming messages on an io thread and keeps
 * only image messages. Each image inside a rich-text message is split into its own clone, and the
 * result reaches the adapter on the main thread. The fields lastMessageId and autoLoad carry
 * paging state between calls: a fresh load resets both, and each page moves the cursor forward.
 * The inherited edit mode shows the bottom bar and drives selection through the adapter's checked
 * states.
 */
package com.branoro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.google.gson.Gson;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.PhotoViewerActivity;
import com.branoro.adapter.ChatRecordImageAdapter;
import com.branoro.adapter.ChatRecordStickyAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.result.BaseImResult;
import com.branoro.type.OrganizationActionType;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

public class ChatRecordImageFragment extends ChatRecordBaseFragment {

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

    ChatRecordImageAdapter adapter;


    private ContactBean contactBean;

    /**
     * Paging cursor: the mid of the last message fetched. It is null for a fresh load, so the query
     * is sent without a cursor.
     */
    private String lastMessageId;

    /**
     * Page size sent with every query; a page shorter than this ends automatic paging.
     */
    private int pageSize = 500;
    private int offset = 0;

    private boolean hasRecords = true;

    /**
     * Used to re-serialize a single rich-text element as the body of a split image message.
     */
    private Gson gson = new Gson();

    /**
     * Passes the session id through the fragment arguments under the key "sid", so it survives
     * fragment recreation.
     */
    public static ChatRecordImageFragment newInstance(String sid) {
        ChatRecordImageFragment fragment = new ChatRecordImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_record_image;
    }


    @Override
    protected void initArguments() {
        super.initArguments();
        // Supplies the REST client that loadMessages queries.
        contactBean = ContactBean.getInstance(getContext());
    }

    @Override
    protected void initViews() {
        adapter = new ChatRecordImageAdapter(getContext());
        // Four columns, laid out vertically.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ChatRecordImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessage message) {
                // Any exception while building or starting the viewer intent is only logged, so a
                // tap never crashes the screen.
                try {
                    Intent intent = new Intent(mActivity, PhotoViewerActivity.class);
                    intent.putExtra("curMessage", message);
                    // The viewer gets both the tapped message and the full list of images loaded
                    // so far.
                    intent.putExtra("messages", adapter.getImages());
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    MLog.e(e);
                }

            }
        });


        mRecyclerView.addOnScrollListener(new PagingScrollListener() {
            @Override
            public void onBottomReached() {
                // autoLoad turns false once a page comes back short, so reaching the bottom after
                // the last page sends no request.
                if (autoLoad) {
                    loadMessages(true);
                }
            }
        });

        // 转发
        btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardSelected();
            }
        });
        // 删除
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });

    }

    @Override
    protected void refreshActionBar() {
        super.refreshActionBar();
        // The bottom bar and the adapter follow the inherited editMode flag on every action bar
        // refresh.
        bottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.setEditMode(editMode);
        // 全选
        selectAllBox.setChecked(editMode && adapter.isSelectAll());
        // Set again on each refresh; setOnClickListener replaces the earlier listener, so only one
        // stays active.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setSelectAll(selectAllBox.isChecked());

            }
        });
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        loadMessages(false);
    }

    /**
     * 加载消息
     */
    public void loadMessages(final boolean loadMore) {
        // A fresh load drops the cursor. A load-more continues after the last fetched message.
        if (!loadMore) {
            lastMessageId = null;
            autoLoad = true;
        }
        // The query uses the original sid and cross-domain appkey resolved from the local sid, not
        // the local sid itself.
        String originalSid = MIMClient.getManager(SidManager.class).getOriginalSid(sid);
        String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);
        // The uid is sent only when chatType is 1. The type filter limits results to chat
        // messages, and the cursor is null on a fresh load.
        contactBean.getRxRestClient().queryRoamingMessagesWithUid(chatType == 1 ? MapSDK.getUid() : null,
                getString(com.branoro.wrap.R.string.base_appkey), originalSid, String.valueOf(chatType), lastMessageId, String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()),
                null, pageSize, appkey)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        ((McBaseActivity) getActivity()).showLoading();
                    }
                })
                .compose(this.<BaseImResult<List<IMMessage>>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseImResult<List<IMMessage>>, BaseImResult<List<IMMessage>>>() {
                    @Override
                    public BaseImResult<List<IMMessage>> apply(BaseImResult<List<IMMessage>> result) throws Exception {
                        // A failed result or one without data passes through unchanged;
                        // handleResult then shows a toast or does nothing.
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            // Example: with pageSize 500, a page of 320 messages sets autoLoad
                            // false and paging stops, while a full page of 500 keeps it on.
                            if (result.getData().size() < pageSize) {
                                autoLoad = false;
                            }
                            if (!result.getData().isEmpty()) {
                                // The cursor is taken from the last raw message, before filtering,
                                // so skipped non-image messages are not fetched again.
                                lastMessageId = result.getData().get(result.getData().size() - 1).getMid();
                            }
                            List<IMMessage> data = new ArrayList<>();
                            for (IMMessage msg : result.getData()) {
                                // Plain image messages that are not deleted are kept as
                                // thumbnails.
                                if ((msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) && !isDeleted(msg)) {
                                    msg.setThum(true);
                                    msg.serialTaskId();
                                    data.add(msg);
                                } else if ((msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) && !isDeleted(msg)) {
                                    msg.serialTaskId();
                                    List<IMMessage.ElementRichText> contents = msg.getElementContents();
                                    if (contents != null) {
                                        for (IMMessage.ElementRichText content : contents) {
                                            if (TextUtils.equals(content.type, "image")) {
                                                IMMessage newMsg = msg.clone();
                                                // If clone returns null, that element is skipped.
                                                if (newMsg != null) {
                                                    newMsg.setElementContents(Collections.singletonList(content));
                                                    newMsg.setBody(gson.toJson(newMsg.getElementContents()));
                                                    newMsg.setThum(true);
                                                    newMsg.setTaskId(content.taskId);
                                                    data.add(newMsg);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            // The filtered list replaces the raw page, so later stages see only
                            // images.
                            result.setData(data);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        ((McBaseActivity) getActivity()).hideLoading();
                    }
                })
                .subscribe(new Consumer<BaseImResult>() {
                    @Override
                    public void accept(BaseImResult result) throws Exception {
                        handleResult(result);
                    }

                    public void handleResult(BaseImResult<List<IMMessage>> result) throws Exception {
                        if (result != null) {
                            if (result.isSuccess()) {
                                List<IMMessage> data = result.getData();
                                // A fresh load with no images shows the empty view. A load-more
                                // that returns nothing goes to showMessages, which returns early
                                // and leaves the grid unchanged.
                                if (loadMore || (!(data == null || data.isEmpty()))) {
                                    IMMessage.serial(data);
                                    showMessages(data, loadMore);
                                } else {
                                    showEmpty();
                                }


                            } else {
                                // A failed result is shown as "code:msg"; a null result is
                                // ignored.
                                ToastBean.getInstance().showToast(result.getCode() + ":" + result.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        // Errors are only logged; doOnTerminate still hides the loading indicator.
                        MLog.e(throwable);
                    }
                });

    }

    /**
     * Swaps the grid for the empty view, re-enables the host activity and rebuilds its options
     * menu.
     */
    void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        hasRecords = false;
        ((ChatRecordActivity) getActivity()).setEnable(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * A null or empty list leaves the adapter untouched. Otherwise append adds after the existing
     * items, and a fresh load replaces them.
     */
    void showMessages(List<IMMessage> messages, boolean append) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (append) {
            adapter.addMessages(messages);
        } else {
            adapter.setMessages(messages);
        }   
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransDoneEvent event) {
        // Refreshes the cell whose task id finished transferring. Split rich-text images carry
        // their own element's taskId, so each event targets one cell.
        adapter.refreshItemByTaskId(event.getTaskId());
    }


    /**
     * 转发
     */
    void forwardSelected() {
        // Opens the contact chooser in single-choice forwarding mode, and only when at least one
        // image is selected.
        ArrayList<IMMessage> selected = getSelectedMessages();
        if (selected != null && selected.size() > 0) {
            ContactChooserActivity.intent(mContext)
                    .multiChoice(false)
                    .actionType(OrganizationActionType.FORWARDING)
                    .messages(selected)
                    .start();
        }
    }


    /**
     * 删除
     */
    void deleteSelected() {
        final ArrayList<IMMessage> selected = getSelectedMessages();
        if (selected != null && !selected.isEmpty()) {
            // Nothing is removed until the user confirms; cancel just closes the dialog.
            McDialogFragment.newInstance(new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.member_delete_sure)
                    .setMessage(R.string.chat_record_delete_confirm)
                    .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each selected message is removed through messageManager. The list is
                            // then reloaded from the first page and the checks are cleared.
                            for (IMMessage message : selected) {
                                messageManager.remove(message);
                            }

                            loadMessages(false);
                            adapter.clearChecked();
                        }
                    })
                    .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                    .create()).showDialog(getFragmentManager());
        }
    }



    private ArrayList<IMMessage> getSelectedMessages() {
        ArrayList<IMMessage> selected = null;
        // With select-all on, every loaded image is returned. Otherwise the sparse array maps
        // adapter positions to checked flags, and only entries set to true become messages.
        if (adapter.isSelectAll()) {
            selected = adapter.getImages();
        } else {
            SparseBooleanArray states = adapter.getCheckedStates();
            selected = new ArrayList<>();
            for (int i = 0, size = states.size(); i < size; i++) {
                if (states.valueAt(i)) {
                    // Keys are item positions, so they must still match adapter.getItems() at the
                    // moment of selection.
                    ChatRecordStickyAdapter.StickyItem item = adapter.getItems().get(states.keyAt(i));
                    selected.add((IMMessage) item.data);
                }
            }
        }
        return selected;
    }

}
