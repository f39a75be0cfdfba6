/*
 * Lists the group system notices of one session in a pull-to-refresh list and lets the user accept
 * or reject team applications from it. onCreate reads the session id and origin from the intent
 * extras, then afterView wires the list, adapter and listeners and starts the first load. Every
 * load goes through getNotice, which queries the message manager on the io scheduler and hands the
 * result to refreshNotice on the main thread. Pulls, the first call and a RefreshGroupNoticeEvent
 * all trigger it, and accept and reject call the group chat manager with the team id parsed from
 * each message body.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.adapter.GroupNoticeAdapter;
import com.branoro.bean.NotificationBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.RefreshGroupNoticeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.map.sdk.MapSDK;
import com.branoro.type.MainFromType;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeActivity extends McBaseActivity {

    /**
     * Extra keys read in onCreate and written by IntentBuilder; both sides must use the same
     * strings.
     */
    private static final String SID_EXTRA = "sid";

    private static final String FROM_EXTRA = "from";

    @BindView(R.id.group_recycler)
    PullToRefreshRecyclerView group_recycler;

    private String sid;

    /**
     * Stays null when the extra is absent; only NOTIFICATION changes behaviour, by posting a read
     * event.
     */
    private MainFromType from;

    private GroupNoticeAdapter adapter;

    private MessageManager messageManager;

    private GroupChatManager groupChatManager;

    /**
     * Holds the latest query result; each successful load replaces it with the returned list.
     */
    private List<IMMessage> messageList;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        ButterKnife.bind(this);
        // Without extras, sid and from stay null and the notice query runs with a null sid.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SID_EXTRA)) {
                sid = extras.getString(SID_EXTRA);
            }
            if (extras.containsKey(FROM_EXTRA)) {
                from = (MainFromType) extras.getSerializable(FROM_EXTRA);
            }
        }
        afterView();
    }

    private void afterView() {
        getCustomActionBar().setTitle(getString(R.string.mc_group_system_notice));
        getCustomActionBar().showBottomLine(true);

        messageManager = MIMClient.getManager(MessageManager.class);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);

        messageList = new ArrayList<IMMessage>();

        RecyclerView refreshableView = group_recycler.getRefreshableView();
        // Predictive item animations are turned off for this list, whose contents are replaced as
        // a whole on each load.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setStackFromEnd(false);
        refreshableView.setLayoutManager(manager);

        // The adapter is created here because setOnActionListener below needs it.
        refreshableView.setAdapter(adapter = new GroupNoticeAdapter(context));

        // Pull down and pull up both replace the adapter's messages with the query result, which
        // is not paged.
        group_recycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getNotice(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getNotice(false);
            }
        });
        adapter.setOnActionListener(new GroupNoticeAdapter.OnActionListener() {
            @Override
            public void onReject(IMMessage message) {
                try {
                    // The message body is parsed as JSON; if parsing fails the stack trace is
                    // printed and no reject call is made. A missing team_id becomes an empty
                    // string through optString.
                    JSONObject body = new JSONObject(message.getBody());
                    groupChatManager.rejectTeamApply(body.optString("team_id"), MapSDK.getUid(), message.getFId(), message.getfApp(), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAccept(IMMessage message) {
                try {
                    JSONObject body = new JSONObject(message.getBody());
                    // The applicant is identified by the message's sender id and app, together
                    // with the uid from MapSDK.
                    groupChatManager.passTeamApply(body.optString("team_id"), MapSDK.getUid(), message.getFId(), message.getfApp(), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The session is marked read only when the screen was opened from a notification, through
        // an event carrying sid.
        if (from == MainFromType.NOTIFICATION) {
            EventBus.getDefault().post(new MessageSetReadEvent(sid));
        }

        // First load; it replaces whatever the adapter holds.
        getNotice(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so returning to this screen repeats the cancel, not just the
        // first start.
        NotificationBean.getInstance().cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshGroupNoticeEvent event) {
        getNotice(false);
    }

    /**
     * Queries the notices on the io scheduler and applies them on the main thread. Errors are
     * logged and the refresh indicator is completed.
     */
    private void getNotice(final boolean loadMore) {
        addDisposable(Flowable.fromCallable(new Callable<List<IMMessage>>() {
            @Override
            public List<IMMessage> call() throws Exception {
                return queryMessages();
            }

            public List<IMMessage> queryMessages() throws Exception {
                // Runs on an io scheduler thread, so the query stays off the main thread.
                return messageManager.queryNotices(sid);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<IMMessage>>() {
            @Override
            public void accept(List<IMMessage> iMMessages) throws Exception {
                handleMessages(iMMessages);
            }

            public void handleMessages(List<IMMessage> iMMessages) throws Exception {
                // Runs on the main thread; the field is updated before the adapter so both hold
                // the same list.
                messageList = iMMessages;
                refreshNotice(messageList, loadMore);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) throws Exception {
                // On failure the adapter keeps its old messages, but the refresh indicator is
                // still completed so the pull state ends.
                MLog.e(throwable);
                // Guards against a null view field when the callback arrives.
                if (group_recycler != null) {
                    group_recycler.onRefreshComplete();
                }
            }
        }));
    }

    /**
     * With loadMore false the adapter's messages are replaced, with true the new list is appended;
     * either way the whole adapter is redrawn and the pull indicator reset.
     */
    private void refreshNotice(List<IMMessage> messageList, boolean loadMore) {
        if (!loadMore) {
            adapter.setMessages(messageList);
        } else {
            adapter.addMessages(messageList);
        }
        adapter.notifyDataSetChanged();
        if (group_recycler != null) {
            group_recycler.onRefreshComplete();
        }
    }



    /**
     * Builds the explicit intent that opens this screen; withSid and withFrom store extras on one
     * shared Intent and return the builder for chaining.
     */
    public static class IntentBuilder {

        private Intent intent;

        private Context context;

        /**
         * Private, so instances come only from intent(Context); the same context is later used by
         * start.
         */
        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, GroupNoticeActivity.class);
        }

        public IntentBuilder withSid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public IntentBuilder withFrom(MainFromType from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public Intent getIntent() {
            return intent;
        }
    }

}
