/*
 * Shows the group-send messages stored locally for the signed-in user and starts new sends. On
 * creation it opens the per-user AssistantDao and reads every row off the main thread, switching
 * between the empty placeholder and the list. Tapping create opens a contact chooser, and the uid
 * JSON it returns is forwarded to GroupMessageSendActivity. That activity posts a MessageInfo on
 * the EventBus, and onEvent stores it and reloads the list. The DAO and the disposable set are
 * shared by these paths and released in onDestroy.
 */
package com.branoro.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;
import com.branoro.assistant.R2;
import com.branoro.assistant.adapter.GroupMessageListAdapter;
import com.branoro.assistant.database.AssistantDao;
import com.branoro.assistant.message.MessageInfo;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.assistant.rest.result.GroupMessageListResult;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.UserInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMessageAssistantActivity extends BaseActivity {
    private static final int REQUEST_CODE = 0;
    @BindView(R2.id.layout_assistant_container)
    View layout_assistant_container;
    @BindView(R2.id.pull_to_refresh)
    PullToRefreshListView pull_to_refresh;
    GroupMessageListAdapter adapter;
    AssistantDao assistantDao;
    private int currentPage = 1;
    private int pageSize = 10;
    private UserInfo userInfo;
    boolean isFromHistory;

    @BindView(R2.id.create_group_message)
    View create_group_message;
    @BindString(R2.string.group_send_assistant)
    String group_send_assistant;
    @BindString(R2.string.group_assistant_no_more_data)
    String group_assistant_no_more_data;
    private GroupMessageListResult currentResult;
    /**
     * Collects each database read subscription so that onDestroy can cancel any read still running
     * when the screen goes away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_assistant);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(getString(R.string.group_send_assistant));
        afterViews();
    }

    /**
     * Runs once after view binding. Every later step relies on the user, DAO and adapter set here,
     * so the first load is issued last.
     */
    void afterViews() {
        userInfo = application.getMcUser();
        // The DAO opens a database file keyed by this user's uid, so each account sees only its
        // own send history.
        assistantDao = new AssistantDao(this, userInfo.getUid());
        adapter = new GroupMessageListAdapter(this);
        pull_to_refresh.setAdapter(adapter);
        // Mode BOTH registers both directions, but pull gestures are switched off on the next
        // line, so this list reloads only from code paths.
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_refresh.setPullToRefreshEnabled(false);
        pull_to_refresh.setPullToRefreshOverScrollEnabled(false);
        pull_to_refresh
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 刷新
                        getGroupMessageList(false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 加载更多
                        getGroupMessageList(true);
                    }
                });

        getGroupMessageList(false);
    }

    /**
     * Reads the whole message table on an IO thread and delivers it on the main thread. The DAO
     * has no paging, so both values of loadMore read the same full list.
     */
    void getGroupMessageList(final boolean loadMore) {
        disposables.add(Flowable.create(new FlowableOnSubscribe<List<AssistantMessage>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AssistantMessage>> e) throws Exception {
                e.onNext(assistantDao.getMessages());
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AssistantMessage>>() {
                    @Override
                    public void accept(List<AssistantMessage> list) throws Exception {
                        // A null list (no cursor) and an empty table both show the placeholder
                        // container instead of the list.
                        if (list != null && list.size() > 0) {
                            layout_assistant_container.setVisibility(View.GONE);
                            pull_to_refresh.setVisibility(View.VISIBLE);
                            refreshGroupMessageList(list, loadMore);
                        } else {
                            layout_assistant_container.setVisibility(View.VISIBLE);
                            pull_to_refresh.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Read failures are only logged, and the visible views stay as they were.
                        Log.e("MLog", throwable.toString());
                    }
                }));
    }

    // 没有更多数据
    void showNoMoreData() {
        pull_to_refresh.onRefreshComplete();
        Toast.makeText(application, group_assistant_no_more_data,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the adapter contents wholesale, because each read already holds the whole table.
     */
    void refreshGroupMessageList(List<AssistantMessage> list, boolean loadMore) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R2.id.create_group_message)
    void clickCreateGroupMessage() {
        // Starts the chooser through an implicit action built from the running package name.
        Intent intent = new Intent(getApplication().getPackageName() + ".ContactChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", false);
        // REQUEST_CODE lets onActivityResult recognise the chooser's reply.
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * BACKGROUND mode delivers the event off the main thread, so the insert does not block the UI.
     * The reload then returns to the main thread through its own scheduler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageInfo messageInfo) {
        // The argument order matches what GroupMessageSendActivity puts into each field. Time
        // holds the send time, content holds the message text, sender holds the uid JSON and title
        // holds the names. This makes each value land in its proper column.
        long row = assistantDao.insertMessage(messageInfo.getTime(), messageInfo.getContent(), messageInfo.getSender(), messageInfo.getTitle());
        // SQLiteDatabase.insert returns -1 on failure, so only a stored row triggers a reload. A
        // failed insert is dropped.
        if (row > -1) {
            Log.d("assistant", "插入成功:" + row);
            getGroupMessageList(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // The chooser returns the selected recipients as a JSON string under this key, and
                // it is passed on unparsed.
                String json = data.getStringExtra("uids_identifier_json");
                Intent intent = new Intent(this, GroupMessageSendActivity.class);
                intent.putExtra(GroupMessageSendActivity.EXTRA_UID_LIST, json);
                // False makes the send screen build the names from the uid JSON instead of from
                // history extras.
                intent.putExtra(GroupMessageSendActivity.EXTRA_FROM, false);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending reads are disposed and the database is closed before the base class tears down.
        disposables.dispose();
        assistantDao.close();
        super.onDestroy();
    }
}
