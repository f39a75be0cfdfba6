/*
 * Lists the stored group-send history for the signed-in user, newest first. After binding it opens
 * the user's AssistantDao, reads the whole table on an IO thread, and delivers the rows to the
 * adapter on the main thread. Pull-down and pull-up both rerun the same full read. A successful
 * read ends the refresh spinner, and an empty result shows a no-more-data toast instead. onEvent
 * triggers the same reload when it is given a message.
 */
package com.branoro.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

// 群发历史
public class GroupMessageHistoryActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to recognise replies to this screen's own requests.
     */
    private static final int REQUEST_CODE = 0;
    @BindView(R2.id.pull_to_refresh)
    PullToRefreshListView pull_to_refresh;
    GroupMessageListAdapter adapter;
    AssistantDao assistantDao;
    private int currentPage = 1;
    private int pageSize = 10;
    private GroupMessageListResult currentResult;
    private UserInfo userInfo;

    @BindString(R2.string.group_send_assistant)
    String groupSendAssistant;
    @BindString(R2.string.create_group_send)
    String createGroupSend;
    @BindString(R2.string.group_assistant_no_more_data)
    String group_assistant_no_more_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_history);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {
        userInfo = application.getMcUser();
        assistantDao = new AssistantDao(this, userInfo.getUid());
        adapter = new GroupMessageListAdapter(context);
        pull_to_refresh.setAdapter(adapter);
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull gestures stay enabled here, and both success branches of a read call
        // onRefreshComplete to stop the spinner.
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
     * isMore only travels to refreshGroupMessageList. The query itself reads every row.
     */
    void getGroupMessageList(final boolean isMore) {
        Flowable.create(new FlowableOnSubscribe<List<AssistantMessage>>() {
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
                        // A null or empty result is reported as no more data, which also stops the
                        // spinner. The adapter keeps its previous rows.
                        if (list != null && list.size() > 0) {
                            refreshGroupMessageList(list, isMore);
                        } else {
                            showNoMoreData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("MLog", throwable.toString());
                    }
                });
    }

    void showNoMoreData() {
        pull_to_refresh.onRefreshComplete();
        Toast.makeText(application, group_assistant_no_more_data,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps in the full list, then stops the refresh spinner.
     */
    void refreshGroupMessageList(List<AssistantMessage> list, boolean isMore) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        pull_to_refresh.onRefreshComplete();
    }

    /**
     * Any non-null message causes a full reload. The event's contents are not read.
     */
    public void onEvent(MessageInfo messageInfo) {
        if (messageInfo != null) {
            getGroupMessageList(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String json = data.getStringExtra("data");
            }
        }
    }

}
