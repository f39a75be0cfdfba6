/*
 * Lets the user pick exactly the requested number of members from one group and returns their uids
 * to the caller. onCreate reads the group jid, envelope type and target quantity from the intent.
 * afterViews then wires the member grid and a horizontal strip of chosen avatars, and loads
 * members on an io thread through handleData. A tap toggles a member in the grid adapter's
 * selected list, and the strip and the confirm button are then refreshed from that list. Typing in
 * the search box filters the loaded members by uid or name. Confirming puts the group jid and the
 * selected uids into the result and finishes.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.GetUserListEvent;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.adapter.ContactGroupAdapter;
import com.branoro.luckymoney.type.RedEnvelopeType;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**群内选择联系人界面*/
public class ChooseContactGroupActivity extends BaseActivity {

    public static final int FLAG_CONTACT = 1003;
    @BindView(R.id.search_tv)
    EditText search_tv;
    @BindView(R.id.lm_recycleview)
    RecyclerView ll_selecteds;
    @BindView(R.id.gv_members)
    PullToRefreshGridView gv_members;
    @BindView(R.id.btn_sure) Button btn_sure;
    @BindView(R.id.empty_layout)
    View empty_layout;
    ContactGroupAdapter adapter;
    @BindString(R.string.lm_contact_choose)String lm_contact_choose;
    @BindString(R.string.lm_tips_choose_limit)String lm_tips_choose_limit;
    @BindString(R.string.lm_tips_choose_ok)String lm_tips_choose_ok;
    private  int count;//模糊搜索倒计时
    private String keyWords;//模糊搜索关键字
    /**
     * allUsers is replaced only by a non-empty list, from the io load or from a GetUserListEvent.
     * searchResult is a single list reused by every search and cleared before each one.
     */
    private ArrayList<UserInfo> allUsers,searchResult;//群成员，搜索结果
    String jid;//群jid
    RedEnvelopeType type;
    int quantity;//总数量
    String[] unSelect;
    private CommonApplication application;
    private SelectedContactAdapter selectAdapter;
    private Disposable membersDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_choose_contacts_group);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(ChooseContactGroupActivity.this, getResources().getColor(R.color.lm_redee),0);
        type = (RedEnvelopeType) getIntent().getSerializableExtra("type");
        jid = getIntent().getStringExtra("jid");
        // Without a quantity extra this is 0. Every tap on an unselected member then hits the
        // limit toast, while refreshBtnSure enables sending with nothing selected, since 0 equals
        // 0.
        quantity = getIntent().getIntExtra("quantity", 0);
        unSelect = getIntent().getStringArrayExtra("unSelect");
        // The cast needs the app's Application class to be a CommonApplication; anything else
        // throws ClassCastException here.
        application = (CommonApplication) getApplicationContext();
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle(lm_contact_choose);
        getCustomActionBar().showBottomLine(true);
        // With no group jid there is nothing to load, so the screen closes at once without setting
        // a result, and the caller receives RESULT_CANCELED.
        if (TextUtils.isEmpty(jid)) {
            finish();
        } else {
            adapter = new ContactGroupAdapter(this);
            gv_members.setAdapter(adapter);
            gv_members.setPullToRefreshEnabled(false);
            searchResult = new ArrayList<>();
            gv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserInfo jid1 = (UserInfo) parent.getItemAtPosition(position);
                    // A tap toggles membership in the grid adapter's selected list: an unselected
                    // member is added if the checks below allow it, and a selected one is always
                    // removed.
                    if(!adapter.getSelectedUsers().contains(jid1)){
                        // A Direct envelope may not go to the sender, so the current user's own
                        // uid is refused.
                        if(type == RedEnvelopeType.Direct && application.getMcUser().getUid().equals(jid1.getUid())){
                            Toast.makeText(ChooseContactGroupActivity.this, getString(R.string.lm_tips_cannot_myself), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Example: with quantity 2 and two members already chosen, a third tap
                        // shows the limit toast formatted with 2 and leaves the selection
                        // unchanged.
                        if(adapter.getSelectedUsers().size() >= quantity){
                            /*选择联系人达到展示数量*/
                            Toast.makeText(ChooseContactGroupActivity.this,String.format(lm_tips_choose_limit,quantity), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        adapter.getSelectedUsers().add(jid1);
                    }else{
                        adapter.getSelectedUsers().remove(jid1);
                    }
                    // After any change the grid redraws its checked state, the avatar strip gets
                    // the current selection, and the button text and enabled state follow.
                    adapter.notifyDataSetChanged();
                    selectAdapter.setItems(adapter.getSelectedUsers());
                    refreshBtnSure();
                }
            });
            gv_members.setPullToRefreshOverScrollEnabled(false);
            // Reloads members through handleData when a pull fires; pulling is switched off just
            // above, so this runs only if it is enabled again.
            gv_members.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                    handleData();
                }
            });
            gv_members.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Image loading is paused only while flinging and resumed once the list is
                    // idle or under the finger, so fast scrolls do not start loads for rows that
                    // fly past.
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            application.glidePause();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            application.glideResume();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            application.glideResume();
                            break;

                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            /*设置方向*/
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ll_selecteds.setLayoutManager(linearLayoutManager);
            // The strip starts from the grid adapter's selected list and receives that list again
            // after each tap.
            selectAdapter = new SelectedContactAdapter(this,adapter.getSelectedUsers());
            ll_selecteds.setAdapter(selectAdapter);
            // Sets the button's initial disabled "count of quantity" state before any members
            // arrive.
            refreshBtnSure();
            handleData();
        }
    }

    /**
     * Sending is enabled only when the selected count equals quantity exactly. Otherwise the
     * button shows lm_tips_choose_ok formatted with the selected count and then quantity, and
     * stays disabled.
     */
    private void refreshBtnSure() {
        btn_sure = (Button) findViewById(R.id.btn_sure);
         if(quantity == adapter.getSelectedUsers().size()){
            btn_sure.setText(R.string.send);
            btn_sure.setEnabled(true);
        }else{
            btn_sure.setText(String.format(lm_tips_choose_ok, adapter.getSelectedUsers().size(),quantity));
            btn_sure.setEnabled(false);
         }
    }

    void handleData() {
        showLoading();

        // getMembersById runs on an io thread and its result is delivered on the main thread. A
        // null return never reaches onNext, because RxJava 2 rejects null items and signals
        // onError instead.
        Observable.fromCallable(new Callable(){
            @Override
            public Object call() throws Exception{
                return fetchMembers();
            }
            public List<UserInfo> fetchMembers() throws Exception {
                return application.getMembersById(jid);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer(){
            @Override
            public void onSubscribe(Disposable d){
                // Kept so onDestroy can cancel the load and stop the callbacks from touching views
                // after the screen is gone.
                membersDisposable = d;
            }
            @Override
            public void onNext(Object list){
                handleUsers((List<UserInfo>)list);
            }
            public void handleUsers(List<UserInfo> list){
                // An empty list leaves the current grid and allUsers as they were; only the
                // loading indicator is hidden.
                if(list!=null&&list.size()>0){
                    allUsers=(ArrayList)list;
                    refreshView(list);
                }
                hideLoading();
            }
            @Override
            public void onError(Throwable e){
                // On failure the refresh spinner is stopped, and the empty view appears only if
                // the grid holds nothing from an earlier load.
                hideLoading();
                gv_members.onRefreshComplete();
                if (adapter.getCount() <= 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                }
            } @Override
            public void onComplete(){
            }
        });

        search_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is stored, so input made only of spaces counts as empty and
                // restores the full list.
                keyWords = s.toString().trim();
                handleDelay();
            }
        });
    }

    /**
     * count only moves down here or is reset to zero, so the check passes on every call and each
     * edit filters at once.
     */
    void handleDelay() {
        count--;
        if (count <= 0) {
            // With no keyword, the full list comes back if one was loaded; otherwise the grid
            // keeps what it shows.
            if (TextUtils.isEmpty(keyWords)) {

                if(allUsers!=null&&allUsers.size()>0){
                    refreshView(allUsers);
                }
            } else {
                // searchResult is cleared first because getMatchList only appends to it.
                searchResult.clear();
                getMatchList(); // 搜索
                count = 0;
            }
        }
    }

    /**
     * 获取搜索结果
     */
    void getMatchList() {
        // Matching is a case-sensitive substring test on uid, or on cn when present. For example,
        // keyword "12" keeps a member whose uid contains "12". With nothing loaded, the empty
        // searchResult is shown and the empty view appears.
        if(allUsers!=null&&allUsers.size()>0){
            Pattern.compile("[0-9]*");//数字
            Pattern.compile("[a-zA-Z]");//字母
            Pattern.compile("[\u4e00-\u9fa5]");//中文
            for(int i=0;i<allUsers.size();i++){
                if(allUsers.get(i).getUid().contains(keyWords)||(allUsers.get(i).getCn()!=null&&allUsers.get(i).getCn().contains(keyWords))){
                    searchResult.add(allUsers.get(i));
                }
            }
        }
        refreshView(searchResult);
    }

    /**
     * A second source of the member list, delivered on the main thread; a non-empty list replaces
     * allUsers just as the io load does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetUserListEvent event) {
        hideLoading();
        if (event.getUsers() != null && event.getUsers().size() > 0) {
            allUsers =(ArrayList)event.getUsers();
            refreshView(event.getUsers());
        }
    }

    @Override
    protected void onDestroy() {
        if (membersDisposable != null) {
            membersDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Passes through to the base class, for either value of show, only before the adapter exists
     * or while it is empty, so reloads over a filled grid show no loading overlay.
     */
    @Override
    public void showLoading(boolean show) {
        if (adapter == null || adapter.isEmpty()) {
            super.showLoading(show);
        }
    }

    /**
     * Every list change goes through here, so the empty view always matches the grid's item count
     * after a load, a search or a restore.
     */
    void refreshView(List<UserInfo> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        gv_members.onRefreshComplete();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Feeds the horizontal strip, with one avatar per selected member in selection order.
     */
    class SelectedContactAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private LayoutInflater inflater;
        private List<UserInfo>  items;


        public SelectedContactAdapter(Context context,List<UserInfo> items){
            this.inflater=LayoutInflater.from(context);
            this.items=items;
        }

        /**
         * Swaps in the given list and redraws the whole strip; it is called after every toggle.
         */
        public void setItems(List<UserInfo> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's layout params from XML are not
            // applied.
            View view=inflater.inflate(R.layout.view_lm_choosecontacts_item,null);
            MyViewHolder viewHolder=new MyViewHolder(view);
            viewHolder.avatar= (ImageView) view.findViewById(R.id.lm_contacts_griditem_img);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            UserInfo recentUser= items.get(position);
            // Avatars are looked up only by uid, with an empty string as the last argument.
            application.loadHeadImage(holder.avatar,recentUser.getUid(),"");
        }


    }

    /**
     * avatar is filled in by onCreateViewHolder right after construction, not by this constructor.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The button is enabled only when the selected count equals quantity, so this returns exactly
     * quantity uids, in the order of the selected list.
     */
    @OnClick(R.id.btn_sure)public void sure(){

        /*需要回退回去的结果*/
        List<UserInfo> selectedJids = adapter.getSelectedUsers();
        int size = selectedJids.size();
        String[] ss = new String[size];
        for(int i = 0;i < size;i ++){
            ss[i] = selectedJids.get(i).getUid();
        }
        // The caller receives the group under "jid" and the chosen uids as a String array under
        // "jids".
        setResult(RESULT_OK,new Intent().putExtra("jid",jid).putExtra("jids",ss));
        finish();
    }
}
