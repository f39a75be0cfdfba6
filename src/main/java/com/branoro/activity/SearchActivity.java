/*
 * Runs a keyword search screen over local chat messages, organization users, groups and service
 * accounts. One layout serves several modes, chosen by an integer in the launch intent. The mode
 * decides which list adapters are built and merged into one RecyclerView adapter, which queries
 * run, and whether results are capped at a short preview or paged fifteen rows at a time on
 * scroll. Typed text passes through a one-second debounce into handleDelay, which either shows a
 * blank page of category shortcuts and saved history, or resets the shared paging state and starts
 * queries on one background scheduler whose results are applied on the main thread.
 * Service-account results are applied later, in the ServiceSearchResult event handler.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.ConnectApplication;
import com.branoro.adapter.ChatRecordSearchAdapter;
import com.branoro.adapter.ChatRecordSearchGroupAdapter;
import com.branoro.adapter.ContactSearchAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.GroupSearchAdapter;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.adapter.OrganizationSearchAdapter;
import com.branoro.adapter.SearchHistoryAdapter;
import com.branoro.adapter.ServiceSearchAdapter;
import com.branoro.adapter.holder.FooterHolder;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.connect.R;
import com.branoro.database.dao.ContactDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.dao.SessionDao;
import com.branoro.events.FinishEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.Contact;
import com.branoro.model.IMMessageWithGroup;
import com.branoro.model.OrganizationUser;
import com.branoro.service.ConnectService;
import com.branoro.serviceno.ServiceDetailActivity;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.branoro.widget.GroupDividerItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.Cursor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索页面（联系人、群、聊天记录、公众号）
 */
public class SearchActivity extends McBaseActivity implements View.OnClickListener {

    /**
     * Request code for every nested search page opened from here. onActivityResult does not check
     * it, so any RESULT_OK coming back closes this page as well.
     */
    private static final int REQUEST_CODE = 0x01;

    /**
     * Intent extra keys written by start and startForResult and read back in getExtra.
     */
    public static final String FROM_EXTRA = "from";
    public static final String SID_EXTRA = "sid";
    public static final String RESULT_KEYWORD_EXTRA = "resultKeyword";

    /**
     * Mode values stored in from. FORM_CHAT_RECORD is also the default when the intent carries no
     * FROM_EXTRA.
     */
    public static final int FORM_CHAT_RECORD = 0; // 查询聊天记录
    public static final int FORM_MESSAGE_LIST = 1; // 消息列表页搜索 分类别搜索(联系人，群，记录)
    public static final int FROM_CONTACT_RESULT = 2; // 联系人搜索结果
    public static final int FROM_GROUP_RESULT = 3; // 群搜索结果
    public static final int FROM_RECORD_RESULT = 4; // 记录搜索结果
    /**
     * Searches users and groups together, with each section capped at the preview size.
     */
    public static final int FROM_CONTACT = 5;
    /**
     * The three category modes are opened from the shortcut header on the blank page and page
     * their results fifteen at a time.
     */
    public static final int FROM_CATEGORY_CONTACT = 6;
    public static final int FROM_CATEGORY_GROUP = 7;
    public static final int FROM_CATEGORY_RECORD = 8;
    public static final int FROM_MERGE_RECORD_RESULT = 9; // 合并记录搜索结果
    public static final int FROM_CHAT_RECORD_GROUP_RESULT = 10; // 合并记录搜索结果
    public static final int FROM_CATEGORY_SERVICE = 11; // 公众号
    public static final int FORM_SERVICE_NO = 12; // 搜索公众号

    /**
     * Preview size used by the multi-section modes. The "more" footers are shown when a section
     * grows past this count.
     */
    public static final int GROUP_MAX_NUM = 5;

    private String sid; // 查询聊天记录时，聊天框的id
    private int from; // 界面来源：聊天记录，消息列表，搜索结果页
    /**
     * When non-empty, the search runs at once on open and the soft keyboard starts hidden.
     */
    private String resultKeyword; // 用于搜索结果页,如群，合并聊天搜索结果

    @BindView(com.branoro.wrap.R.id.actionbar_back_iv)
    ImageView backButton;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    TextView cancelButton;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;
    @BindView(com.branoro.R.id.empty_tv)
    TextView emptyTxt;
    @BindView(com.branoro.R.id.search)
    EditText searchTxt;

    /**
     * Shortcut header on the blank page. refreshHistoryUI switches its height between full screen
     * and 120dp, depending on whether any history exists.
     */
    private View categoryHeader;

    /**
     * Shown at the start of every doSearch and hidden by each refresh callback. In modes that fire
     * several queries, the first result to arrive hides it.
     */
    HeaderAdapter.HeaderViewAdapter mLoadingHeader;

    FooterAdapter.FooterViewAdapter mUserFooterAdapter;
    /**
     * Shown by handleNoData when the user section has no rows. It carries a button that forces an
     * organization sync.
     */
    FooterAdapter.FooterViewAdapter mNoUserTipsFooter; // 没有联系数据时空的提示
    FooterAdapter.FooterViewAdapter mGroupFooterAdapter;
    FooterAdapter.FooterViewAdapter mRecordGroupFooterAdapter;

    HeaderAdapter.HeaderViewAdapter mCategoryHeaderAdapter;

    OrganizationSearchAdapter mOrganizationSearchAdapter;
    ChatRecordSearchAdapter mChatRecordSearchAdapter;
    GroupSearchAdapter mGroupSearchAdapter;
    ChatRecordSearchGroupAdapter mChatRecordSearchGroupAdapter;
    ContactSearchAdapter mContactSearchAdapter;
    ServiceSearchAdapter mServiceSearchAdapter;

    SearchHistoryAdapter mSearchHistoryAdapter;

    MergeAdapter blankAdapter; // 搜索关键字为空，显示的空白界面
    /**
     * Mode-specific merged adapter, built once by initAdapter. It is swapped into the RecyclerView
     * only while the search box holds text.
     */
    MergeAdapter mAdapter;

    /**
     * Set only when the first page is queried (load false), then passed to the adapter in
     * updateResults.
     */
    int mSearchChatRecordCount; // 搜索聊天记录的总条数
    private SidManager sidManager;
    private GroupChatManager mGroupChatManager;
    private MessageManager mMessageManager;
    /**
     * Placeholder text that stands in for image elements when rich-text messages are flattened by
     * serialShortString.
     */
    String message_session_type_image;

    /**
     * True for modes that page results on scroll and hide the category header. False for
     * FORM_MESSAGE_LIST, FROM_CONTACT and FROM_RECORD_RESULT, which show capped previews with
     * "more" footers instead.
     */
    boolean fromResult;

    /**
     * Page size for the paged modes. mOffset below advances by this amount only when a page comes
     * back exactly full.
     */
    final int mLimit = 15;// 每页请求数量
    int count;
    /**
     * Offset of the next page to request. doSearch resets it to zero for every new keyword.
     */
    int mOffset = 0;
    /**
     * Set once a page returns empty or short. Scroll-to-bottom listeners then stop requesting
     * further pages until doSearch clears it.
     */
    boolean noMoreData = false;
    /**
     * Search history with the newest keyword first, capped at fifteen entries. It is persisted as
     * a JSON array in per-user preferences under "user_search_history".
     */
    List<String> mHistory = new ArrayList<>();
    /**
     * Nested search pages are stacked instances of this same activity. This flag lets only the
     * resumed one apply ServiceSearchResult events.
     */
    private boolean isResume = false;

    /**
     * Opens a search page without expecting a result back.
     */
    public static void start(Activity context, String sid, int from, String resultKeyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SearchActivity.SID_EXTRA, sid);
        intent.putExtra(SearchActivity.FROM_EXTRA, from);
        intent.putExtra(RESULT_KEYWORD_EXTRA, resultKeyword);
        context.startActivity(intent);
    }

    /**
     * Opens a nested search page. If the child finishes with RESULT_OK, onActivityResult here
     * closes this page too.
     */
    public static void startForResult(Activity context, int requestCode, String sid, int from, String resultKeyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SearchActivity.SID_EXTRA, sid);
        intent.putExtra(SearchActivity.FROM_EXTRA, from);
        intent.putExtra(RESULT_KEYWORD_EXTRA, resultKeyword);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_search);
        ButterKnife.bind(this);
        // Extras must be read before afterInject and afterViews, because both branch on
        // resultKeyword and from.
        getExtra();
        afterInject();
        afterViews();

    }

    /**
     * from falls back to FORM_CHAT_RECORD. sid and resultKeyword stay null when they are absent.
     */
    void getExtra() {
        sid = getIntent().getStringExtra(SID_EXTRA);
        from = getIntent().getIntExtra(FROM_EXTRA, FORM_CHAT_RECORD);
        resultKeyword = getIntent().getStringExtra(RESULT_KEYWORD_EXTRA);
    }

    void afterInject() {
        // A page opened with a keyword is a results page, so the keyboard stays hidden there.
        // Otherwise it pops up ready for typing.
        if (!TextUtils.isEmpty(resultKeyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        message_session_type_image = getString(R.string.message_session_type_image);
    }

    void afterViews() {
        // The managers are fetched first because initAdapter hands sidManager to the
        // grouped-record adapter, and the query methods use all three.
        sidManager = MIMClient.getManager(SidManager.class);
        mMessageManager = MIMClient.getManager(MessageManager.class);
        mGroupChatManager = MIMClient.getManager(GroupChatManager.class);
        // This is only the initial state. initAdapter then shows the back button for most other
        // modes.
        backButton.setVisibility(from == FORM_CHAT_RECORD ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GroupDividerItemDecoration(
            ContextCompat.getDrawable(this, com.branoro.wrap.R.drawable.mc_search_divider),
            ContextCompat.getDrawable(this, com.branoro.R.drawable.selector_list_item)));
        initBlankAdapter();
        initAdapter();
        // Hides the category shortcuts on paged result pages. It needs mCategoryHeaderAdapter from
        // initBlankAdapter and fromResult from initAdapter, so it must follow both calls.
        mCategoryHeaderAdapter.setVisible(!fromResult);

        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // The IME search key only closes the keyboard. Searching itself is driven by text
                // changes through the debounced stream below.
                if (i == EditorInfo.IME_ACTION_SEARCH) { // 修改回车键功能
                    SystemUtil.hideSoftInput(SearchActivity.this);
                    handled = true;
                }
                return handled;
            }
        });
        // With a preset keyword the search starts at once. The text is set before the watcher
        // below is attached, so setText does not also queue a debounced duplicate search.
        if (!TextUtils.isEmpty(resultKeyword)) {
            mRecyclerView.setAdapter(mAdapter);
            searchTxt.setText(resultKeyword);
            searchTxt.setSelection(resultKeyword.length());
            doSearch(resultKeyword);
        } else {
            mRecyclerView.setAdapter(blankAdapter);
        }
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Wraps a TextWatcher in an Observable. debounce delivers a keyword only after one second
        // with no further edits, so typing "abc" quickly yields one search for "abc". debounce
        // emits on RxJava's computation scheduler, which is why observeOn moves delivery to the
        // main thread before handleDelay touches views. bindUntilEvent disposes the stream on
        // destroy.
        Observable
            .create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                    final TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Edits that arrive after disposal are dropped instead of being
                            // emitted into a finished stream.
                            if (!emitter.isDisposed()) {
                                emitter.onNext(s.toString());
                            }
                        }
                    };
                    // Disposal runs this cancel action, which detaches the watcher so the EditText
                    // stops holding the emitter.
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() throws Exception {
                            searchTxt.removeTextChangedListener(watcher);
                        }
                    });
                    searchTxt.addTextChangedListener(watcher);
                }
            })
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String keyword) throws Exception {
                    handleDelay(keyword);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    MLog.e(e);
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the ServiceSearchResult handler. It is true only between onResume and onPause.
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    void initBlankAdapter() {
        // Each shortcut below opens a nested paged search for one category, passing along the text
        // currently in the box.
        categoryHeader = getLayoutInflater().inflate(R.layout.view_adapter_search_category_header, null);
        // The header starts at full height. refreshHistoryUI shrinks it to 120dp once history
        // exists, leaving room for the history rows below it.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        categoryHeader.setLayoutParams(layoutParams);
        categoryHeader.findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForResult(SearchActivity.this, REQUEST_CODE, null, FROM_CATEGORY_CONTACT,
                    searchTxt.getText().toString());
            }
        });
        categoryHeader.findViewById(R.id.group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForResult(SearchActivity.this, REQUEST_CODE, null, FROM_CATEGORY_GROUP,
                    searchTxt.getText().toString());
            }
        });
        categoryHeader.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForResult(SearchActivity.this, REQUEST_CODE, null, FROM_CATEGORY_RECORD,
                    searchTxt.getText().toString());
            }
        });
        categoryHeader.findViewById(R.id.service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForResult(SearchActivity.this, REQUEST_CODE, null, FROM_CATEGORY_SERVICE,
                    searchTxt.getText().toString());
            }
        });
        mCategoryHeaderAdapter = new HeaderAdapter.HeaderViewAdapter(categoryHeader);

        mSearchHistoryAdapter = new SearchHistoryAdapter();
        mSearchHistoryAdapter.setOnItemClickListener(new SearchHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String keyword) {
                // The history adapter reports its clear footer through the same callback. Any
                // other row puts its keyword into the box, and the debounced watcher then runs the
                // search.
                if (view.getId() == R.id.footer) {
                    clearHistory();
                    mSearchHistoryAdapter.clear();
                } else {
                    searchTxt.setText(keyword);
                    searchTxt.setSelection(keyword.length());
                }
            }
        });
        // Blank page used when the keyword is empty: shortcuts first, history below.
        blankAdapter = new MergeAdapter(mCategoryHeaderAdapter, mSearchHistoryAdapter);
        // Fills mHistory from preferences when it is empty, then refreshes the header height and
        // the history rows.
        getSearchHistory();
    }

    void initChatRecordSearchAdapter() {
        mChatRecordSearchAdapter = new ChatRecordSearchAdapter(SearchActivity.this);
        // Tapping a matched message saves the keyword to history, then opens the chat at that
        // message.
        mChatRecordSearchAdapter.setOnItemClickListener(new ChatRecordSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessageWithGroup messageWithGroup) {
                addHistory();
                gotoChatActivity(messageWithGroup);
            }
        });
    }

    void gotoChatActivity(IMMessageWithGroup messageWithGroup) {
        // Reuses an existing chat screen thanks to CLEAR_TOP and SINGLE_TOP. When the sender id
        // equals the recipient id, the title is the my_computer string; otherwise it is the name
        // column, which holds the team name or the sender name.
        ChatActivity.intent(SearchActivity.this)
            .sid(messageWithGroup.getSId())
            .messageId(messageWithGroup.getId())
            .timestamp(messageWithGroup.getTimestamp())
            .name(TextUtils.equals(messageWithGroup.getFId(), messageWithGroup.getToId()) ?
                getString(R.string.my_computer)
                : messageWithGroup.getGroupName())
            .targetId(messageWithGroup.getOtherId())
            .type(1)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .start();
    }

    void initUserSearchAdapter() {
        mOrganizationSearchAdapter = new OrganizationSearchAdapter(SearchActivity.this);
        // Tapping a user saves the keyword and opens VCardActivity with the user's uid and appkey,
        // started with FLAG_ACTIVITY_NEW_TASK.
        mOrganizationSearchAdapter.setOnItemClickListener(new OrganizationSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrganizationUser item) {
                addHistory();
                Intent intent = new Intent(SearchActivity.this, VCardActivity.class);
                intent.putExtra("uid", item.getUid());
                intent.putExtra("appkey", item.getAppkey());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the empty-users tip. Its sync button shows a progress dialog and starts
     * ConnectService in forced organization-sync mode. The HideSyncLoadingEvent handler reruns the
     * current search afterwards.
     */
    void initNoUserFooter() {
        mNoUserTipsFooter = new FooterAdapter.FooterViewAdapter(R.layout.view_adapter_search_no_user) {
            @Override
            public void bindFooter(FooterHolder holder, int position) {
                super.bindFooter(holder, position);
                ((TextView) holder.itemView.findViewById(R.id.header_tv))
                    .setText(R.string.search_contact_label);
                holder.itemView.findViewById(R.id.action_synchronous)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrganizationBean.getInstance().showProgressDialog(SearchActivity.this, false);
                            Intent intent = new Intent(SearchActivity.this, ConnectService.class);
                            intent.putExtra(ConnectService.EXTRA_SYNC_MODE, ConnectService.FLAG_FORCE_SYNC_ORG);
                            startService(intent);
                        }
                    });
            }
        };
        // Starts hidden. handleNoData shows it, and refreshOrganizationUI hides it again once
        // users are found.
        mNoUserTipsFooter.setVisible(false);
    }

    /**
     * "More" footer for the user section. It opens a paged contact results page for the current
     * text.
     */
    void initUserFooter() {
        mUserFooterAdapter = new FooterAdapter.FooterViewAdapter(R.layout.view_adapter_search_footer) {
            @Override
            public void bindFooter(FooterHolder holder, int position) {
                super.bindFooter(holder, position);
                ((TextView) holder.itemView).setText(R.string.search_more_record);
            }
        };
        mUserFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                addHistory();
                startForResult(SearchActivity.this, REQUEST_CODE, null, FROM_CONTACT_RESULT,
                    searchTxt.getText().toString());
            }
        });
        // Starts hidden. refreshOrganizationUI shows it when not in result mode and the user
        // adapter reports more than GROUP_MAX_NUM items.
        mUserFooterAdapter.setVisible(false);
    }

    void initGroupSearchAdapter() {
        mGroupSearchAdapter = new GroupSearchAdapter(SearchActivity.this);
        // A group row opens its chat, with the team id serving as both sid and target id.
        mGroupSearchAdapter.setOnItemClickListener(new GroupSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TeamInfo item) {
                addHistory();
                ChatActivity.intent(SearchActivity.this)
                    .sid(item.getTeam_id())
                    .name(item.getName())
                    .targetId(item.getTeam_id())
                    .type(1)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .start();
            }
        });
        // "More" footer for the group section. It opens a paged group results page.
        mGroupFooterAdapter = new FooterAdapter.FooterViewAdapter(R.layout.view_adapter_search_footer) {
            @Override
            public void bindFooter(FooterHolder holder, int position) {
                super.bindFooter(holder, position);
                ((TextView) holder.itemView).setText(R.string.search_more_record);
            }
        };
        mGroupFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                addHistory();
                startForResult(SearchActivity.this, REQUEST_CODE, null, FROM_GROUP_RESULT,
                    searchTxt.getText().toString());
            }
        });
        // Starts hidden. refreshGroupUI shows it when not in result mode and the group adapter
        // holds GROUP_MAX_NUM or more items.
        mGroupFooterAdapter.setVisible(false);
    }

    void initChatRecordSearchGroupAdapter() {
        mChatRecordSearchGroupAdapter = new ChatRecordSearchGroupAdapter(this, sidManager);
        // Rows are sessions with their match counts. A session with several matches opens a nested
        // record search limited to that sid; a single match jumps straight to the message in the
        // chat.
        mChatRecordSearchGroupAdapter.setOnItemClickListener(new ChatRecordSearchGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessageWithGroup messageWithGroup) {
                addHistory();
                if (messageWithGroup.getCount() > 1) {
                    startForResult(SearchActivity.this, REQUEST_CODE, messageWithGroup.getSId(),
                        FROM_MERGE_RECORD_RESULT,
                        searchTxt.getText().toString());
                } else {
                    gotoChatActivity(messageWithGroup);
                }
            }
        });
    }

    /**
     * "More" footer for grouped chat records. It opens a paged page of grouped record results.
     */
    void initChatRecordSearchGroupFootAdapter() {
        mRecordGroupFooterAdapter = new FooterAdapter.FooterViewAdapter(R.layout.view_adapter_search_footer) {
            @Override
            public void bindFooter(FooterHolder holder, int position) {
                super.bindFooter(holder, position);
                ((TextView) holder.itemView).setText(R.string.search_more_record);
            }
        };
        mRecordGroupFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                addHistory();
                startForResult(SearchActivity.this, REQUEST_CODE, null, FROM_CHAT_RECORD_GROUP_RESULT,
                    searchTxt.getText().toString());
            }
        });
        // Starts hidden. refreshChatRecordByGroupUI shows it when not in result mode and the
        // grouped adapter reports more than GROUP_MAX_NUM items.
        mRecordGroupFooterAdapter.setVisible(false);
    }

    void initServiceSearchAdapter() {
        mServiceSearchAdapter = new ServiceSearchAdapter();
        mServiceSearchAdapter.setOnItemClickListener(new ServiceSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ServiceInfo info) {
                // A null service entry is ignored, so no history is saved and nothing opens.
                if (info != null) {
                    addHistory();
                    Intent intent = new Intent(SearchActivity.this, ServiceDetailActivity.class);
                    intent.putExtra("sid", info.getSid());
                    intent.putExtra("serviceNo", info);
                    startActivity(intent);
                }
            }
        });
    }

    void initAdapter() {
        // Built before the switch and hidden, because doSearch always toggles it, even in contact
        // result modes that leave it out of mAdapter.
        mLoadingHeader = new HeaderAdapter.HeaderViewAdapter(R.layout.view_search_loading);
        mLoadingHeader.setVisible(false);
        switch (from) {
            case FORM_CHAT_RECORD:
            case FROM_MERGE_RECORD_RESULT:
                // 查询聊天记录
                fromResult = true;
                searchTxt.setHint(R.string.search_record_hint);
                backButton.setVisibility(View.VISIBLE);
                initChatRecordSearchAdapter();
                mAdapter = new MergeAdapter(mLoadingHeader, mChatRecordSearchAdapter);
                // Loads the next page whenever the list is scrolled to the bottom and noMoreData
                // is still false. onScrolled can fire several times at the bottom, so repeated
                // requests are possible.
                mRecyclerView.addOnScrollListener(new ScrollListener() {
                    @Override
                    public void onReachBottom() {
                        if (!noMoreData) {
                            searchChatRecord(searchTxt.getText().toString(), true);
                        }
                    }
                });
                break;
            // Builds every preview section in display order: users with their footers, groups,
            // grouped records, then services. fromResult stays false here, so each section is
            // capped and its "more" footer leads to a paged page.
            case FORM_MESSAGE_LIST:
                // 消息列表页搜索
                initUserSearchAdapter();
                initUserFooter();
                initNoUserFooter();
                initChatRecordSearchAdapter();
                initGroupSearchAdapter();
                initChatRecordSearchGroupAdapter();
                initChatRecordSearchGroupFootAdapter();
                initServiceSearchAdapter();
                mAdapter = new MergeAdapter(mLoadingHeader,
                    mOrganizationSearchAdapter, mUserFooterAdapter, mNoUserTipsFooter,
                    mGroupSearchAdapter, mGroupFooterAdapter,
                    mChatRecordSearchGroupAdapter, mRecordGroupFooterAdapter,
                    mServiceSearchAdapter);
                break;
            case FROM_CONTACT_RESULT:
            case FROM_CATEGORY_CONTACT:
                // 联系人结果页搜索
                fromResult = true;
                searchTxt.setHint(R.string.search_contact_hint);
                backButton.setVisibility(View.VISIBLE);
                initUserSearchAdapter();
                initNoUserFooter();
                // The contact result modes put no loading header in mAdapter. The header is still
                // shown and hidden, just not displayed.
                mAdapter = new MergeAdapter(mOrganizationSearchAdapter, mNoUserTipsFooter);
                mRecyclerView.addOnScrollListener(new ScrollListener() {
                    @Override
                    public void onReachBottom() {
                        if (!noMoreData) {
                            searchOrganization(searchTxt.getText().toString(),
                                true, mLimit, mOffset);
                        }
                    }
                });
                break;
            case FROM_GROUP_RESULT:
            case FROM_CATEGORY_GROUP:
                // 群结果页搜索
                fromResult = true;
                searchTxt.setHint(R.string.search_group_hint);
                backButton.setVisibility(View.VISIBLE);
                initGroupSearchAdapter();
                mAdapter = new MergeAdapter(mLoadingHeader, mGroupSearchAdapter);
                mRecyclerView.addOnScrollListener(new ScrollListener() {
                    @Override
                    public void onReachBottom() {
                        if (!noMoreData) {
                            searchGroup(searchTxt.getText().toString(), true, mLimit, mOffset);
                        }
                    }
                });
                break;
            // Grouped record preview with no paging listener. Its footer adapter is built but not
            // merged, because refreshChatRecordByGroupUI sets that footer's visibility whenever
            // fromResult is false.
            case FROM_RECORD_RESULT:
                // 合并聊天记录搜索
                backButton.setVisibility(View.VISIBLE);
                initChatRecordSearchGroupAdapter();
                initChatRecordSearchGroupFootAdapter();
                mAdapter = new MergeAdapter(mLoadingHeader, mChatRecordSearchGroupAdapter);
                break;
            // Users and groups only, both capped. fromResult stays false.
            case FROM_CONTACT:
                initUserSearchAdapter();
                initUserFooter();
                initNoUserFooter();
                initGroupSearchAdapter();
                mAdapter = new MergeAdapter(mLoadingHeader,
                    mOrganizationSearchAdapter, mUserFooterAdapter, mNoUserTipsFooter,
                    mGroupSearchAdapter);
                break;
            case FROM_CATEGORY_RECORD:
            case FROM_CHAT_RECORD_GROUP_RESULT:
                // 合并聊天记录结果页搜索
                fromResult = true;
                searchTxt.setHint(R.string.search_record_hint);
                backButton.setVisibility(View.VISIBLE);
                initChatRecordSearchGroupAdapter();
                mAdapter = new MergeAdapter(mLoadingHeader, mChatRecordSearchGroupAdapter);
                // The next page of grouped records uses the shared mOffset, which
                // refreshChatRecordByGroupUI advances only after a full page.
                mRecyclerView.addOnScrollListener(new ScrollListener() {
                    @Override
                    public void onReachBottom() {
                        if (!noMoreData) {
                            searchChatRecordByGroup(searchTxt.getText().toString(), true, mLimit, mOffset);
                        }
                    }
                });
                break;
            case FROM_CATEGORY_SERVICE:
                // Falls through on purpose, so the service category page also gets the back button
                // on top of the normal service-search setup.
                backButton.setVisibility(View.VISIBLE);
                // 继续执行公众号搜索的初始化
            case FORM_SERVICE_NO:
                fromResult = true;
                searchTxt.setHint(R.string.search_service_hint);
                initServiceSearchAdapter();
                mAdapter = new MergeAdapter(mLoadingHeader, mServiceSearchAdapter);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a child closes this page too. Since the cancel button sets RESULT_OK,
        // one cancel tap unwinds the whole chain of nested search pages.
        if (resultCode == Activity.RESULT_OK) {
            onBackPressed();
        }
    }

    /**
     * Entry point for debounced text and for the event handlers that rerun the current text. An
     * empty keyword clears the results and returns to the blank page with reloaded history. A
     * non-empty keyword installs mAdapter only if it is not already attached, then searches.
     */
    void handleDelay(String keyword) {
        emptyLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(keyword)) {
            mAdapter.clear();
            mRecyclerView.setAdapter(blankAdapter);
            getSearchHistory();
        } else {
            if (mRecyclerView.getAdapter() != mAdapter) {
                mRecyclerView.setBackgroundResource(com.branoro.wrap.R.color.transparent);
                mRecyclerView.setAdapter(mAdapter);
            }
            doSearch(keyword);
        }
    }

    /**
     * Resets paging and clears the results before each new keyword. Multi-section modes queue
     * several queries with the preview limit and offset zero. All of them run in turn on
     * Schedulers.single, and each one's callback updates its own section.
     */
    private synchronized void doSearch(String keyword) {
        mOffset = 0;
        noMoreData = false;
        mAdapter.clear();
        mLoadingHeader.setVisible(true);
        switch (from) {
            case FORM_CHAT_RECORD:
            case FROM_MERGE_RECORD_RESULT:
                searchChatRecord(keyword, false);
                break;
            case FORM_MESSAGE_LIST:
                searchOrganization(keyword, false, GROUP_MAX_NUM, 0);
                searchGroup(keyword, false, GROUP_MAX_NUM, 0);
                searchChatRecordByGroup(keyword, false, GROUP_MAX_NUM, 0);
                searchService(keyword);
                break;
            case FROM_CONTACT_RESULT:
            case FROM_CATEGORY_CONTACT:
                searchOrganization(keyword, false, mLimit, mOffset);
                break;
            case FROM_GROUP_RESULT:
            case FROM_CATEGORY_GROUP:
                searchGroup(keyword, false, mLimit, mOffset);
                break;
            case FROM_RECORD_RESULT:
                searchChatRecordByGroup(keyword, false, GROUP_MAX_NUM, 0);
                break;
            case FROM_CONTACT:
                searchOrganization(keyword, false, GROUP_MAX_NUM, 0);
                searchGroup(keyword, false, GROUP_MAX_NUM, 0);
                break;
            case FROM_CHAT_RECORD_GROUP_RESULT:
            case FROM_CATEGORY_RECORD:
                searchChatRecordByGroup(keyword, false, mLimit, mOffset);
                break;
            case FROM_CATEGORY_SERVICE:
            case FORM_SERVICE_NO:
                searchService(keyword);
                break;
        }
    }

    /**
     * Searches single messages for the chat-record modes. load false fetches the first page
     * together with the total match count; load true appends the page at the current mOffset.
     */
    void searchChatRecord(final String keyword, final boolean load) {
        // Runs on Schedulers.single, which this screen shares with its other queries, so queries
        // run one after another. The result is handled on the main thread.
        addDisposable(Flowable.create(new FlowableOnSubscribe<List<IMMessageWithGroup>>() {
            @Override
            public void subscribe(FlowableEmitter<List<IMMessageWithGroup>> e) throws Exception {
                // The selection arguments must line up with the placeholders. When sid is set, it
                // fills the subquery placeholder first; then come the two LIKE patterns, the limit
                // and the offset.
                String condition;
                String [] selectionArgs;
                if(TextUtils.isEmpty(sid)) {
                    condition = "";
                    selectionArgs = (new String[] {
                        "%" + keyword + "%", "%" + keyword + "%",
                        String.valueOf(mLimit), String.valueOf(mOffset)});
                } else {
                    // Limits matches to the talker row of the given sid. An empty sid searches
                    // every session.
                    condition = " talkerId = (SELECT id FROM Talker WHERE sId = ? ORDER BY sId DESC LIMIT 1) AND ";
                    selectionArgs = (new String[] {
                        sid,"%" + keyword + "%", "%" + keyword + "%",
                        String.valueOf(mLimit), String.valueOf(mOffset)}) ;
                }
                // The keyword is wrapped in % for LIKE, so any % or _ it contains acts as a SQL
                // wildcard. name is the team name when a TeamInfo row matches the session,
                // otherwise the sender name.
                String sql = "SELECT Message.* " +
                    ",IFNull(TeamInfo.name,Message.fName) as name" +
                    ",TeamInfo.headinfo " +
                    " FROM Message LEFT JOIN TeamInfo ON Message.sId = TeamInfo.team_id" +
                    " WHERE " + condition +
                    " ((body LIKE ? OR name LIKE ?) AND (subType = 1 OR subType = 11) " +
                    "AND Message.type = 1) ORDER BY timestamp DESC LIMIT ? OFFSET ? ";

                // The first page also fetches the total match count for the adapter. When loading
                // more, nothing is emitted if mOffset is not below the adapter's item count. The
                // offset is read from the field when the query runs, not when it is queued.
                if (!load) {
                    mSearchChatRecordCount = mMessageManager.queryForKeywordCount(sid, keyword,
                        "body", "fName");
                } else if (mOffset > mChatRecordSearchAdapter.getItemCount() - 1) {
                    return;
                }
                // A null cursor yields an empty list. The refresh treats that as no data and sets
                // noMoreData.
                Cursor cursor = mMessageManager.query(sql, selectionArgs);
                List<IMMessageWithGroup> messages = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        IMMessageWithGroup message = new IMMessageWithGroup();
                        mMessageManager.parseCursor(cursor, message);
                        message.setGroupName(cursor.getString(cursor
                            .getColumnIndex("name")));
                        message.setHeadinfo(cursor.getString(cursor.getColumnIndex("headinfo")));
                        // Fills the short display text from the body or the rich-text elements
                        // before the row reaches the adapter.
                        serialShortString(message);
                        messages.add(message);
                    }
                    cursor.close();
                }
                e.onNext(messages);
            }
        }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<IMMessageWithGroup>>() {
                @Override
                public void accept(final List<IMMessageWithGroup> list)
                    throws Exception {
                    refreshChatRecordResultUI(keyword, list, load);
                }
            }));
    }

    /**
     * Calls serial() before reading the subtype and the rich-text elements. Plain chat messages
     * use their body. Rich text joins its text elements, with each image element replaced by the
     * placeholder string; for example, text "hi", an image, then text "ok" become "hi", the
     * placeholder, then "ok". Other subtypes keep their short text unchanged.
     */
    private void serialShortString(IMMessage iMessage) {
        iMessage.serial();
        MessageType.SubType subType = iMessage.getMessageSubType();
        if (subType == MessageType.SubType.MESSAGE_CHAT_COMMON) {
            iMessage.setShortText(iMessage.getBody());
        } else if (subType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
            List<IMMessage.ElementRichText> elementRichTexts = iMessage.getElementContents();
            StringBuilder builder = new StringBuilder();
            for (IMMessage.ElementRichText text : elementRichTexts) {
                if (TextUtils.equals(text.type, "image")) {
                    builder.append(message_session_type_image);
                } else {
                    builder.append(text.text);
                }
            }
            iMessage.setShortText(builder.toString());
        }
    }

    /**
     * A full page advances the offset; anything else ends paging. Reading getResultCount() as the
     * rows held so far: a first page of 15 gives 15 − 0 = 15, so mOffset becomes 15. A second page
     * of 7 gives 22 − 15 = 7, which is not 15, so noMoreData is set.
     */
    void refreshChatRecordResultUI(String keyword, List<IMMessageWithGroup> list, boolean load) {
        mLoadingHeader.setVisible(false);
        if (list == null || list.isEmpty()) {
            noMoreData = true;
            handleNoData();
        } else {
            if (load) {
                mChatRecordSearchAdapter.appendResults(list);
            } else {
                mChatRecordSearchAdapter.updateResults(mSearchChatRecordCount, keyword, list);
            }

            if (mChatRecordSearchAdapter.getResultCount() - mOffset != mLimit) {
                noMoreData = true;
            } else {
                mOffset += mLimit;
            }
        }
    }


    /**
     * Groups matches by session, one row per sId with its match count. Unlike searchChatRecord, it
     * takes limit and offset as arguments, so preview callers can pass five and zero while the
     * paged modes pass the shared fields.
     */
    void searchChatRecordByGroup(final String keyword, final boolean load, final int limit, final int offset) {
        addDisposable(Flowable.create(new FlowableOnSubscribe<List<IMMessageWithGroup>>() {
            @Override
            public void subscribe(FlowableEmitter<List<IMMessageWithGroup>> e) throws Exception {
                String sql = "SELECT COUNT(*)" +
                    ",Message.* " +
                    ",TeamInfo.headinfo" +
                    ",IFNull(TeamInfo.name,Message.fName) as name" +
                    ",IFNull(NullIF(toId,?),fId) as otherId"+
                    " FROM Message LEFT JOIN TeamInfo ON Message.sId = TeamInfo.team_id" +
                    " WHERE ((body LIKE ? OR name LIKE ?) AND (subType = 1 OR subType = 11) " +
                    "AND Message.type = 1) GROUP BY sId ORDER BY timestamp DESC LIMIT ? OFFSET ? ;";
                // The current uid comes first to fill the NULLIF placeholder, then the two LIKE
                // patterns, the limit and the offset.
                final String[] selectionArgs = new String[]{
                    ConnectApplication.getInstance().getLastUid(),"%" + keyword + "%", "%" + keyword + "%",
                    String.valueOf(limit), String.valueOf(offset)};
                Cursor cursor = mMessageManager.query(sql, selectionArgs);
                List<IMMessageWithGroup> messages = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        IMMessageWithGroup message = new IMMessageWithGroup();
                        mMessageManager.parseCursor(cursor, message);
                        message.setCount(cursor.getInt(cursor.getColumnIndex("COUNT(*)")));
                        message.setGroupName(cursor.getString(cursor
                            .getColumnIndex("name")));
                        message.setHeadinfo(cursor.getString(cursor.getColumnIndex("headinfo")));
                        message.setOtherId(cursor.getString(cursor.getColumnIndex("otherId")));
                        // An empty app_key column falls back to the client's default app key for
                        // the user lookup below.
                        String appkey = cursor.getString(cursor.getColumnIndex("app_key"));
                        if(TextUtils.isEmpty(appkey)){
                            appkey = MIMClient.getAppKey();
                        }
                        // For one-to-one contact sessions, the shown name becomes the user's cn
                        // when SessionBean finds that user; otherwise the name column value stays.
                        SidType type = sidManager.getType(message.getSId());
                        if (type == SidType.CONTACT) {
                            OrganizationUser organizationUser = SessionBean.getInstance().getUser(message.getOtherId(), appkey);
                            if (organizationUser != null) {
                                message.setGroupName(organizationUser.getCn());
                            }
                        }

                        serialShortString(message);
                        messages.add(message);
                    }
                    cursor.close();
                }
                e.onNext(messages);
            }
        }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<IMMessageWithGroup>>() {
                @Override
                public void accept(final List<IMMessageWithGroup> list)
                    throws Exception {
                    refreshChatRecordByGroupUI(keyword, list, load);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            }));
    }

    /**
     * Appends or replaces the grouped rows. Paging applies only in result mode; the preview modes
     * just toggle the "more" footer, shown when the adapter reports more than GROUP_MAX_NUM items.
     */
    void refreshChatRecordByGroupUI(String keyword, List<IMMessageWithGroup> list, boolean load) {
        mLoadingHeader.setVisible(false);
        if (list == null || list.isEmpty()) {
            noMoreData = true;
            handleNoData();
        } else {
            if (load) {
                mChatRecordSearchGroupAdapter.appendResults(list);
            } else {
                mChatRecordSearchGroupAdapter.updateResults(keyword, list);
            }
            if (fromResult) {
                if (mChatRecordSearchGroupAdapter.getResultCount() - mOffset != mLimit) {
                    noMoreData = true;
                } else {
                    mOffset += mLimit;
                }
            }
        }
        if (!fromResult) {
            mRecordGroupFooterAdapter.setVisible(mChatRecordSearchGroupAdapter.getItemCount() > GROUP_MAX_NUM);
        }
    }

    /**
     * Queries the local contact table. In result mode it pages by mLimit and advances mOffset on
     * the background thread, before the result is applied; otherwise it takes the first
     * GROUP_MAX_NUM rows.
     */
    void searchContact(final String keyword, final boolean load) {
        addDisposable(Flowable.just(keyword).map(new Function<String, List<Contact>>() {
            @Override
            public List<Contact> apply(String s) throws Exception {
                List<Contact> contacts;
                if (fromResult) {
                    contacts = new ContactDao()
                        .getContactListByKeyword("%" + keyword + "%", mLimit, mOffset);
                    mOffset += mLimit;
                } else {
                    contacts = new ContactDao()
                        .getContactListByKeyword("%" + keyword + "%", GROUP_MAX_NUM, 0);
                }
                return contacts;
            }
        })
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<Contact>>() {
                @Override
                public void accept(List<Contact> list) throws Exception {
                    refreshContactUI(keyword, list, load);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            }));
    }

    /**
     * No contacts falls back to an organization user search. In result mode, a partial last page
     * (count not a multiple of mLimit) resets mOffset and continues with organization users.
     */
    void refreshContactUI(String keyword, List<Contact> list, boolean load) {
        mLoadingHeader.setVisible(false);
        if (list == null || list.isEmpty()) {
            mContactSearchAdapter.clear();
            searchOrganization(keyword, false, GROUP_MAX_NUM, 0);
        } else {
            if (load) {
                mContactSearchAdapter.appendContacts(list);
            } else {
                mContactSearchAdapter.updateContacts(keyword, list);
            }
            if (fromResult) {
                if (mContactSearchAdapter.getItemCount() % mLimit > 0) {
                    mOffset = 0;
                    searchOrganization(keyword, false, mLimit, mOffset);
                }
            } else {
                // In preview mode, fewer than five contacts are topped up with organization users,
                // asking for GROUP_MAX_NUM + 1 minus the contact count. For example, 3 contacts
                // request 6 − 3 = 3 users.
                if (GROUP_MAX_NUM - mContactSearchAdapter.getItemCount() > 0) {
                    searchOrganization(keyword, false, GROUP_MAX_NUM + 1 - mContactSearchAdapter.getItemCount(), 0);
                } else {
                    mUserFooterAdapter.setVisible(mContactSearchAdapter.getItemCount() > GROUP_MAX_NUM);
                }
            }
        }
    }

    /**
     * Finds groups by name among TeamInfo rows with valid = 1. They are ordered by the latest
     * message time of each group's session through a left join. Groups with no messages have a
     * null timestamp, which SQLite places last in descending order.
     */
    void searchGroup(final String keyword, final boolean load, final int limit, final int offset) {
        addDisposable(Flowable.just(keyword).map(new Function<String, List<TeamInfo>>() {
            @Override
            public List<TeamInfo> apply(String s) throws Exception {
                List<TeamInfo> teamInfos = new ArrayList<>();
                String sql = "SELECT * FROM TeamInfo LEFT JOIN " +
                    "(SELECT Message.sId,Message.timestamp FROM Message GROUP BY Message.sId ORDER BY timestamp DESC ) AS TMP " +
                    "ON TMP.sId = TeamInfo.team_id " +
                    "WHERE TeamInfo.name like ? AND TeamInfo.valid = 1 " +
                    "ORDER BY TMP.timestamp DESC LIMIT ? OFFSET ? ";
                // Same pattern as the other searches: the keyword wrapped in % for LIKE, followed
                // by the limit and offset.
                String[] selectionArgs = new String[]{"%" + s + "%", String.valueOf(limit), String.valueOf(offset)};
                Cursor cursor = mGroupChatManager.query(sql, selectionArgs);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        TeamInfo teamInfo = new TeamInfo();
                        mGroupChatManager.parseCursor(cursor, teamInfo);
                        teamInfos.add(teamInfo);
                    }
                    cursor.close();
                }
                return teamInfos;
            }
        })
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<TeamInfo>>() {
                @Override
                public void accept(List<TeamInfo> list) throws Exception {
                    refreshGroupUI(keyword, list, load);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            }));
    }

    /**
     * Appends or replaces the group rows. Paging moves forward only in result mode and only when
     * the page came back full.
     */
    void refreshGroupUI(String keyword, List<TeamInfo> teamInfos, boolean load) {
        mLoadingHeader.setVisible(false);
        if (teamInfos == null || teamInfos.isEmpty()) {
            noMoreData = true;
            handleNoData();
        } else {
            if (load) {
                mGroupSearchAdapter.appendTeams(teamInfos);
            } else {
                mGroupSearchAdapter.updateSearch(keyword, teamInfos);
            }

            if (fromResult) {
                if (mGroupSearchAdapter.getTeamCount() - mOffset != mLimit) {
                    noMoreData = true;
                } else {
                    mOffset += mLimit;
                }
            }
        }
        if (!fromResult) {
            // The preview query asks for exactly GROUP_MAX_NUM groups, so a full preview page
            // (five items or more) is what shows the "more" footer.
            mGroupFooterAdapter.setVisible(mGroupSearchAdapter.getItemCount() >= GROUP_MAX_NUM);
        }
    }

    /**
     * Looks up organization users whose fields match the keyword, scoped to the current uid, with
     * the given limit and offset. It logs the parameters and hands the list to
     * refreshOrganizationUI on the main thread.
     */
    void searchOrganization(final String keyword, final boolean load, final int limit, final int offset) {
        addDisposable(Flowable.fromCallable(new Callable<List<OrganizationUser>>() {
            @Override
            public List<OrganizationUser> call() throws Exception {
                List<OrganizationUser> list = OrganizationUserDao.getInstance()
                    .queryListByKeyword("%" + keyword + "%", SessionDao.getInstance().getLastUidString(), limit, offset);
                MLog.d("keyword:%s limit:%d offset:%d",keyword,limit,offset);
                return list;
            }
        })
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<OrganizationUser>>() {
                @Override
                public void accept(List<OrganizationUser> list) throws Exception {
                    refreshOrganizationUI(keyword, list, load);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            }));
    }

    /**
     * Any returned users hide the sync tip. Paging follows the same full-page rule as the other
     * refreshes, using getItemListSize.
     */
    void refreshOrganizationUI(String keyword, List<OrganizationUser> list, boolean load) {
        mLoadingHeader.setVisible(false);
        if (list == null || list.isEmpty()) {
            noMoreData = true;
            handleNoData();
        } else {
            mNoUserTipsFooter.setVisible(false);
            if (load) {
                mOrganizationSearchAdapter.appendResults(list);
            } else {
                mOrganizationSearchAdapter.updateResults(keyword, list);
            }
            if (fromResult) {
                if (mOrganizationSearchAdapter.getItemListSize() - mOffset != mLimit) {
                    noMoreData = true;
                } else {
                    mOffset += mLimit;
                }
            }
        }
        if (!fromResult) {
            // The footer is shown only when the user adapter reports more than GROUP_MAX_NUM
            // items.
            mUserFooterAdapter.setVisible(mOrganizationSearchAdapter.getItemCount() > GROUP_MAX_NUM);
        }
    }

    /**
     * Every mode that builds the user adapter also builds the tip footer, so the footer is
     * non-null in the first branch. When no users are held, the sync tip replaces the empty
     * layout. Otherwise the empty layout appears only if the whole merged adapter has no items.
     */
    void handleNoData() {
        if (mOrganizationSearchAdapter != null && mOrganizationSearchAdapter.getItemListSize() == 0) {
            mNoUserTipsFooter.setVisible(true);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
    
    void getSearchHistory() {
        // Reads preferences only when mHistory is empty, parsing on the single scheduler and
        // refreshing the history UI on the main thread. The read is skipped once a history list
        // has been loaded.
        Flowable.just(mHistory == null || mHistory.isEmpty())
            .doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    loadHistory(aBoolean);
                }

                void loadHistory(Boolean aBoolean) throws Exception {
                    // A missing or empty stored value leaves mHistory as it is.
                    if (aBoolean) {
                        String history = PreferencesBean.getInstance()
                            .getUserPreferences(
                                ConnectApplication.getInstance().getLastUid())
                            .getString("user_search_history", null);
                        if (!TextUtils.isEmpty(history)) {
                            // The TypeToken keeps the element type, so Gson returns an ArrayList
                            // of strings rather than raw maps.
                            mHistory = new Gson()
                                .fromJson(history, new TypeToken<ArrayList<String>>() {
                                }.getType());
                        }
                    }
                }
            }).subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    onResult(aBoolean);
                }

                void onResult(Boolean aBoolean) throws Exception {
                    refreshHistoryUI();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onError(throwable);
                }

                void onError(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            });
    }

    /**
     * Header height depends on history. With none, the shortcuts fill the screen; with some, the
     * header is 120dp (converted to pixels) and the history list shows below it.
     */
    void refreshHistoryUI() {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) categoryHeader.getLayoutParams();
        if (mHistory.isEmpty()) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            categoryHeader.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = ScreenUtil.dip2px(this, 120.0F);
            categoryHeader.setLayoutParams(layoutParams);
        }
        mSearchHistoryAdapter.setHistory(mHistory);
    }

    /**
     * Called whenever a result is opened, so only keywords that led to a tap are saved. A keyword
     * already in the list keeps its place.
     */
    void addHistory() {
        String keyword = searchTxt.getText().toString();
        if (!mHistory.contains(keyword)) {
            mHistory.add(0, keyword);
            // After the new keyword is inserted at the front, a list of sixteen drops index 15,
            // its oldest entry, keeping fifteen.
            if (mHistory.size() > 15) {
                mHistory.remove(15);
            }
            PreferencesBean.getInstance()
                .getUserPreferences(ConnectApplication.getInstance().getLastUid())
                .edit()
                .putString("user_search_history", new Gson().toJson(mHistory))
                .apply();
        }
    }

    /**
     * Empties the in-memory list, restores the full-height header and overwrites the stored value.
     * The caller clears the history adapter separately.
     */
    void clearHistory() {
        mHistory.clear();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) categoryHeader.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        categoryHeader.setLayoutParams(layoutParams);
        PreferencesBean.getInstance()
                .getUserPreferences(ConnectApplication.getInstance().getLastUid())
                .edit()
                .putString("user_search_history", "")
                .apply();
    }

    void searchService(final String keyword) {
        // Flowable.empty completes at once, and doOnComplete after observeOn runs the service
        // lookup on the single scheduler, off the main thread. The result is not returned here;
        // the ServiceSearchResult handler applies it. The call is tied to the activity's lifetime.
        Flowable.empty().observeOn(Schedulers.single())
            .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
            .doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    ServiceBean.getInstance().getServiceForName(keyword);
                }
            }).subscribe();
    }

    /**
     * Applies service results only while this instance is resumed. An empty result shows the empty
     * layout only if no other section holds items. Any exception while applying results is logged
     * and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSearchResult event) {
        if (!isResume) {
            return;
        }
        try {
            List<ServiceInfo> services = event.getData();
            mLoadingHeader.setVisible(false);
            if (services == null || services.isEmpty()) {
                if (mAdapter.getItemCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                mServiceSearchAdapter.setServices(services);
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }
    }

    /**
     * The cancel button sets RESULT_OK, so every parent search page closes as well. The back arrow
     * sets no result and leaves only this page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.branoro.wrap.R.id.btn_cancel) {
            setResult(RESULT_OK);
        }
        onBackPressed();
    }

    /**
     * Every touch, including scroll gestures, closes the soft keyboard before the event is passed
     * on as normal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SystemUtil.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent finishEvent) {
        finish();
    }

    /**
     * Reruns the search for the current text, or shows the blank page if the box is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        handleDelay(searchTxt.getText().toString());
    }

    /**
     * Reruns the current search so that group results are queried again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        handleDelay(searchTxt.getText().toString());
    }

    /**
     * Reruns only when the event's sender matches the current uid, compared case-insensitively. A
     * null sender throws inside the try and is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        try {
            if (TextUtils.equals(event.getFrom().toLowerCase(), CommonApplication.getApp().getLastUid().toLowerCase())) {
                handleDelay(searchTxt.getText().toString());
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }
    }

    /**
     * Turns raw scroll callbacks into edge and direction hooks with empty defaults; subclasses
     * here override only onReachBottom.
     */
    abstract static class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Top is checked first. A list short enough that it cannot scroll up reports only the
            // top and never reaches onReachBottom in the same call. Each scroll step at the bottom
            // fires onReachBottom again.
            if (!recyclerView.canScrollVertically(-1)) {
                onReachTop();
            } else if (!recyclerView.canScrollVertically(1)) {
                onReachBottom();
            }

            // A negative dy means the content moved toward the top; zero calls neither hook.
            if (dy < 0) {
                onScrollUp(dy);
            } else if (dy > 0) {
                onScrollDown(dy);
            }
        }

        /**
         * Default forwards to the argument-free hook, so subclasses may override either form.
         */
        public void onScrollUp(int dy) {
            onScrolledUp();
        }

        public void onScrollDown(int dy) {
            onScrolledDown();
        }

        public void onScrolledUp() {

        }

        public void onScrolledDown() {

        }

        public void onReachTop() {

        }

        /**
         * Empty by default. The paged modes override it to request the next page.
         */
        public void onReachBottom() {

        }

    }

}
