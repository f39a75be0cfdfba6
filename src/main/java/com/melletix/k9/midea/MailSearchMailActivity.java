/*
 * Lets the user filter a mail list taken from the DataStore singleton by typing a key and picking
 * a field on a segment control, and opens a tapped result in MessageViewActivity. Each text change
 * or tab change calls search, which refills mSearcheList, the list handed to the adapter, so
 * notifyDataSetChanged is enough to redraw. The activity registers on EventBus in onCreate and
 * unregisters in onDestroy. In between, delete and flag-toggle events patch the adapter's list by
 * message uid. Tapping the blur overlay or cancel closes the screen.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.melletix.k9.R;
import com.melletix.k9.activity.MessageReference;
import com.melletix.k9.activity.MessageViewActivity;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.mail.Flag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MailSearchMailActivity extends AppCompatActivity {

    /**
     * Assigned once from DataStore in initList and only read here; every search scans it in order,
     * so results keep its order.
     */
    private ArrayList<Mail> mList; // 可搜索的邮件列表，原始邮件列表
    /**
     * This is the list passed to the adapter's constructor; search clears and refills it in place
     * and never assigns a new list to this field.
     */
    private ArrayList<Mail> mSearcheList = new ArrayList<Mail>(); // 搜索的结果列表
    /**
     * Set straight from the Segment tab position, so the tab order must match the case numbers in
     * search; a value outside 0 to 3 falls to default and every search returns empty.
     */
    private int mSearchRange = 0; // 搜索范围，默认为0，0表示发件人，1表示收件人，2表示主题，3表示全部
    View mClearView;
    EditText mEditText;
    ListView mListView;
    private MailInboxAdapter mAdapter;
    Segment mSegment; // 分段控件
    private MessagingController mController;
    View mBlur;
    View mListContainer;
    private InputMethodManager mImm;
    private View mNoDatasView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so the subscribers below receive events for the whole
        // life of the screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        StatusBarCompat.compat(this, getResources().getColor(R.color.mail_search_status_bar));
        setContentView(R.layout.mail_activity_search_mail);
        mClearView = findViewById(R.id.fl_clear);
        mEditText = ((EditText) findViewById(R.id.edit));
        mListView = ((ListView) findViewById(R.id.listview));
        mSegment = ((Segment) findViewById(R.id.segment));
        mBlur = findViewById(R.id.view_blur);
        mListContainer = findViewById(R.id.fl_list_container);
        mNoDatasView = findViewById(R.id.no_datas);
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCancel();
            }
        });
        findViewById(R.id.view_blur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBlur();
            }
        });
        findViewById(R.id.fl_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClear();
            }
        });
        mController = MessagingController.getInstance(this);
        // initEdit posts a delayed keyboard request that uses mImm; the posted Runnable cannot run
        // until onCreate returns on this thread, and by then mImm is assigned below.
        initEdit();
        initList();
        mImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    private void initList() {
        mList = DataStore.getInstance().getList();
        // The adapter starts on the empty result list, so no rows show until the first search with
        // a non-empty key.
        mAdapter = new MailInboxAdapter(this, mSearcheList);
        mListView.setAdapter(mAdapter);
        mAdapter.setFolderType(DataStore.getInstance().getType());
        mAdapter.setFolderName(DataStore.getInstance().getFolderName());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a swipe row is open, a tap only closes it and no message opens.
                if (!closeItems()) {
                    Mail mail = (Mail) mAdapter.getItem(position);
                    // Only unread mail is changed: SEEN is sent as true, the negation of false,
                    // and the local copy is updated too so the row redraws as read.
                    if (!mail.isHaveRead()) {
                        mController.setFlag(mail.getAccount(), Collections.singletonList(mail.getId()), Flag.SEEN, !mail.isHaveRead());
                        mail.setHaveRead(!mail.isHaveRead());
                    }
                    mAdapter.notifyDataSetChanged();
                    String accountUuid = mail.getAccountUuid();
                    String folderName = mail.getFolderName();
                    String messageUid = mail.getUid();
                    // The viewer gets a reference built from account uuid, folder and uid rather
                    // than the Mail object, plus a fixed header title whatever folder the mail
                    // came from.
                    MessageReference messageReference = new MessageReference(accountUuid, folderName, messageUid, null);
                    Intent intent = new Intent(MailSearchMailActivity.this, MessageViewActivity.class);
                    intent.putExtra("messageReference", messageReference);
                    String folderNameStr = "收件箱";
                    intent.putExtra("headerTitle", folderNameStr);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 当listView正在滑动并且当前项被打开时，点击事件无用
     *
     * @return 可以被关闭返回true,不能被关闭放回false
     */
    private boolean closeItems() {
        // A null or empty list, or one containing -1, is read as nothing open, and the click goes
        // through.
        List<Integer> openItems = mAdapter.getOpenItems();
        if (openItems != null && !openItems.isEmpty() && !openItems.contains(-1)) {
            List<SwipeLayout> openLayouts = mAdapter.getOpenLayouts();
            // Every non-null open layout is closed with animation; the method returns true even if
            // all entries were null.
            for (int i = 0; i < openLayouts.size(); i++) {
                if (openLayouts.get(i) != null) {
                    openLayouts.get(i).close(true);
                }
            }
            return true;
        }
        return false;
    }

    private void initEdit() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows whether there is any text, and search then runs on
                // every keystroke over the whole of mList.
                if (s.length() > 0) {
                    mClearView.setVisibility(View.VISIBLE);
                } else {
                    mClearView.setVisibility(View.GONE);
                }
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard request is posted 100 ms later instead of being made now, so it runs after
        // onCreate has finished building the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
        mSegment.setOnTabChangedListener(new Segment.OnTabChangedListener() {
            @Override
            public void onTabChanged(int tabPosition) {
                // Changing the field re-runs the current key at once and then hides the keyboard.
                mSearchRange = tabPosition;
                String searchKey = mEditText.getText().toString();
                search(searchKey);
                mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        });
    }


    private void search(String key) {
        // Results are cleared first, so an empty key leaves the adapter empty as well as hiding
        // the list.
        mSearcheList.clear();
        // Emptiness is tested on the raw key but matching uses key.trim(): a key of only spaces
        // passes here, trims to an empty string that every field contains, and so matches every
        // mail. Matching is case-sensitive.
        if (!TextUtils.isEmpty(key)) {
            for (Mail mail : mList) {
                switch (mSearchRange) {
                    case 0: {
                        if (mail.getSenderDisplayName().contains(key.trim()) && !mSearcheList.contains(mail)) {
                            mSearcheList.add(mail);
                        }
                        break;
                    }
                    case 1: {
                        if (mail.getReciver().contains(key.trim()) && !mSearcheList.contains(mail)) {
                            mSearcheList.add(mail);
                        }
                        break;
                    }
                    case 2: {
                        if (mail.getTitle().contains(key.trim()) && !mSearcheList.contains(mail)) {
                            mSearcheList.add(mail);
                        }
                        break;
                    }
                    case 3: {
                        // In mode 3 a mail may match several fields, and the contains check before
                        // each add keeps it to one entry; for example, sender "Li" and title "Li
                        // report" with key "Li" add the mail once.
                        if (mail.getSenderDisplayName().contains(key.trim()) && !mSearcheList.contains(mail)) {
                            mSearcheList.add(mail);
                        }
                        if (mail.getTitle().contains(key.trim()) && !mSearcheList.contains(mail)) {
                            mSearcheList.add(mail);
                        }
                        if (mail.getReciver().contains(key.trim()) && !mSearcheList.contains(mail)) {
                            mSearcheList.add(mail);
                        }
                        break;
                    }
                    default:
                }
            }
            // With a key, the blur overlay is hidden and the container shown; inside it either the
            // list or the no-data view is visible, decided by the result count.
            mBlur.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
            if(mSearcheList.size() > 0){
                mListView.setVisibility(View.VISIBLE);
                mNoDatasView.setVisibility(View.GONE);
            }else{
                mListView.setVisibility(View.GONE);
                mNoDatasView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no key, the blur overlay comes back; tapping it finishes the activity.
            mListContainer.setVisibility(View.GONE);
            mBlur.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    // 取消弹出列表
    void clickCancel() {
        finish();
    }

    void clickBlur() {
        finish();
    }

    // 删除输入框内容
    void clickClear() {
        // Setting empty text fires onTextChanged, which hides this clear button and runs search
        // with an empty key.
        mEditText.setText("");
    }

    @Subscribe
    public void onEvent(MideaEvent.MailDelete event) {
        if (event != null) {
            String messageId = event.getmMessageId();
            Mail finalMail = null;
            for (Mail mail : mAdapter.getList()) {
                if (TextUtils.equals(mail.getUid(), messageId)) {
                    finalMail = mail;
                }
            }
            mAdapter.getList().remove(finalMail);
            mAdapter.notifyDataSetChanged();
        }

    }
    @Subscribe
    public void onEvent(MideaEvent.MailFlagToggle event) {
        if (event != null) {
            String messageId = event.getmMessageId();
            for (Mail mail : mAdapter.getList()) {
                if (TextUtils.equals(mail.getUid(), messageId)) {
                    mail.setRedMail(event.ismFlagged());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
