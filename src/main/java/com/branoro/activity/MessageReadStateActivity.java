/*
 * Shows which users have read a chat message and which users mentioned in it have not. onCreate
 * binds the views, reads the message id from the intent and builds one adapter per grid, then
 * afterViews wires both grids and calls loadMessageState. That method queries the message on an io
 * thread and parses its JSON id and app-key arrays with Gson. It splits the users into a read list
 * and an unread list, then on the main thread fills each grid or hides its section. Nothing is
 * loaded unless the intent carries a message id.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.adapter.MessageReadedAdapter;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.widget.MideaGridView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 消息已读和未读状态查看界面
 */
public class MessageReadStateActivity extends McBaseActivity{

    /**
     * Intent extra key; injectExtras sets msgId only when the extras contain this key, so a
     * missing key leaves msgId null.
     */
    public static final String MSG_ID_EXTRA = "msgId";

    @BindView(R.id.read_grid)
    MideaGridView readGrid;

    @BindView(R.id.unread_grid)
    MideaGridView unReadGrid;

    @BindView(R.id.unread_header)
    TextView unReadHeader;

    @BindView(R.id.readed_header)
    TextView readedHeader;

    private MessageManager messageManager;

    /**
     * Format strings loaded in onCreate and later given the list size as their only argument to
     * build the section headers.
     */
    private String readed;
    private String unread;

    private MessageReadedAdapter readAdapter;
    private MessageReadedAdapter unreadAdapter;
    /**
     * 消息id
     */
    private String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_state);
        ButterKnife.bind(this);
        // Must run before afterViews, which checks msgId to decide whether anything is loaded.
        injectExtras();
        readed =  getString(R.string.readed);
        unread = getString(R.string.unread);
        readAdapter = new MessageReadedAdapter(this);
        unreadAdapter = new MessageReadedAdapter(this);
        // Runs after both adapters exist, because afterViews attaches them to the grids.
        afterViews();
    }

    private void injectExtras(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey(MSG_ID_EXTRA)){
                msgId = bundle.getString(MSG_ID_EXTRA);
            }
        }
    }

    private void afterViews(){
        getCustomActionBar().setTitle(getString(R.string.messate_state));
        // Without a message id only the title is set: the grids get no adapter, no click listener
        // and no data.
        if(msgId != null){
            messageManager = MIMClient.getManager(MessageManager.class);

            // One empty-view instance, 100dp tall, is given to both grids.
            View emptyView = getLayoutInflater().inflate(com.branoro.R.layout.view_common_listview_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context,100)));
            readGrid.setEmptyView(emptyView);
            unReadGrid.setEmptyView(emptyView);
            readGrid.setAdapter(readAdapter);
            unReadGrid.setAdapter(unreadAdapter);

            // Tapping a user in either grid opens that user's card with the account and app key of
            // the clicked item.
            readGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserIdentifierInfo info = (UserIdentifierInfo)parent.getItemAtPosition(position);
                    if(info != null){
                        toVCard(info.getAccount(), info.getAppKey());
                    }
                }
            });

            unReadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserIdentifierInfo info = (UserIdentifierInfo)parent.getItemAtPosition(position);
                    if(info != null){
                        toVCard(info.getAccount(), info.getAppKey());
                    }
                }
            });

            loadMessageState();

        }
    }

    /**
     * Starts VCardActivity with the "uid" and "appkey" extras and the NEW_TASK flag.
     */
    void toVCard(String uid, String appkey){
        Intent intent = new Intent(context, VCardActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("appkey", appkey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void loadMessageState(){
        // The subscription is passed to the base activity's addDisposable; the work runs on the io
        // scheduler and the result is delivered on the main thread.
        addDisposable(Flowable.fromCallable(new Callable<List<UserIdentifierInfo>[]>() {
            @Override
            public List<UserIdentifierInfo>[] call() throws Exception {
                return buildReadState();
            }

            // Returns two lists, readers and unread mentioned users; both stay empty when no
            // message matches msgId.
            public List<UserIdentifierInfo>[] buildReadState() throws Exception {
                List<UserIdentifierInfo> reads = new ArrayList<UserIdentifierInfo>();
                List<UserIdentifierInfo> unreads = new ArrayList<UserIdentifierInfo>();
                IMMessage message = messageManager.queryByMid(msgId);
                if(message != null){
                    Gson gson = new Gson();
                    // Each field holds JSON array text parsed into a raw List; Gson returns null
                    // for a null or empty string, and the null checks below cover that.
                    List<String> atUids = gson.fromJson(message.getAtIds(),List.class);
                    List<String> readUids = gson.fromJson(message.getReadIds(),List.class);
                    List<String> atAppkeys = gson.fromJson(message.getAtAppkeys(), List.class);
                    List<String> readAppkeys = gson.fromJson(message.getReadAppkeys(),List.class);
                    //读取用户数据
                    if(readUids != null){
                        int size = readUids.size();
                        for(int i = 0; i < size; i++){
                            // App keys pair with ids by index; a missing or shorter key list falls
                            // back to the client's own app key, e.g. ids [a, b] with keys [k1]
                            // give a/k1 and b/default.
                            String appKey = (readAppkeys == null || readAppkeys.size() <= i) ? MIMClient.getAppKey() : readAppkeys.get(i);
                            reads.add(new UserIdentifierInfo(readUids.get(i),appKey));
                        }
                    }
                    //@ 用户数据
                    if(atUids != null){
                        // A mentioned user counts as read when some reader has the same account
                        // and a compatible app key; read users who were not mentioned still stay
                        // in reads.
                        for( int i = 0; i < atUids.size(); i++){
                            String appKey = (atAppkeys == null || atAppkeys.size() <= i) ? MIMClient.getAppKey() : atAppkeys.get(i);
                            boolean isRead = false;
                            for(int j = 0; j < reads.size(); j++){
                                boolean isRight = true;
                                // App keys rule out a match only when both are non-empty and
                                // differ; if either is empty the account alone decides, e.g.
                                // mentioned u1/k1 against reader u1 with an empty key counts as
                                // read.
                                if(!TextUtils.isEmpty(appKey)&&!TextUtils.isEmpty(reads.get(j).getAppKey()) && !TextUtils.equals(appKey,reads.get(j).getAppKey())){
                                    isRight = false;
                                }
                                if(TextUtils.equals(atUids.get(i), reads.get(j).getAccount()) && isRight){
                                    isRead = true;
                                    break;
                                }
                            }
                            if(!isRead)unreads.add(new UserIdentifierInfo(atUids.get(i),appKey));
                        }
                    }
                }
                // Index 0 holds readers and index 1 holds unread users, the order updateReadState
                // reads them in.
                return new List[]{reads,unreads};
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<UserIdentifierInfo>[]>() {
            @Override
            public void accept(List<UserIdentifierInfo>[] listArray) throws Exception {
                updateReadState(listArray);
            }

            // Each section shows its count header and fills its grid when its list is non-empty;
            // otherwise its header and grid are set to GONE.
            public void updateReadState(List<UserIdentifierInfo>[] listArray) throws Exception {
                List<UserIdentifierInfo> reads = listArray[0];
                List<UserIdentifierInfo> unreads = listArray[1];
                if(unreads.size() > 0){
                    showUnread(unreads);
                    notifyAdapter(unreads, unreadAdapter);
                }else{
                    hideUnread(View.GONE);
                }
                if(reads.size() > 0){
                    showReaded(reads);
                    notifyAdapter(reads, readAdapter);
                }else{
                    hideReaded(View.GONE);
                }
            }
        }));
    }

    /**
     * Despite its name it applies any visibility value; showReaded reuses it with VISIBLE.
     */
    private void hideReaded(int visible){
        readedHeader.setVisibility(visible);
        readGrid.setVisibility(visible);
    }

    private void showReaded(List<UserIdentifierInfo> reads){
        //显示区域
        hideReaded(View.VISIBLE);
        // The count fills the header format, e.g. three readers give String.format(readed, 3).
        readedHeader.setText(String.format(readed,reads.size()));
    }

    private void hideUnread(int visible){
        unReadHeader.setVisibility(visible);
        unReadGrid.setVisibility(visible);
    }

    private void showUnread(List<UserIdentifierInfo> unreads){
        //显示区域
        hideUnread(View.VISIBLE);
        //设置角标
        unReadHeader.setText(String.format(unread,unreads.size()));
    }

    /**
     * Hands the list to the adapter and then redraws the grid.
     */
    private void notifyAdapter(List<UserIdentifierInfo> container,MessageReadedAdapter adapter){
        adapter.addData(container);
        adapter.notifyDataSetChanged();
    }
}
