/*
 * Shows the phone's contacts as a pinyin-sorted list with sticky letter headers and a letter
 * sidebar, and lets the user tick contacts for the host ContactBookChooserActivity, which owns the
 * selection. initView takes one of two data paths. A list passed through newInstanceWithModels is
 * sorted off the main thread by sortAndShow. Otherwise loadContacts reads the provider's
 * phone-number rows on an io thread. Both paths end in showContacts, which fills the adapter and
 * sizes the sidebar. The search button swaps in ContactBookSearchFragment with the current list,
 * and that screen hands the list back on cancel.
 */
package com.branoro.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ContactBookChooserActivity;
import com.branoro.adapter.ContactBookAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.model.ContactSortModel;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SortModel;
import com.branoro.widget.Sidebar;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.reactivestreams.Subscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 通讯录选人界面
 *
 */
public class ContactBookFragment extends McBaseChooserFragment {

    /**
     * The bound fields are filled by ContactBookFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView, and they stay null before that.
     */
    @BindView(R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    /**
     * Shown, with call_frame hidden, when the provider query returns no rows or fails with a
     * SecurityException.
     */
    @BindView(R.id.access_layout)
    LinearLayout access_layout;// 拒绝访问通讯录

    /**
     * Hidden whenever access_layout is shown.
     */
    @BindView(R.id.call_frame)
    FrameLayout call_frame;

    // 排序器
    private PinyinComparator pinyinComparator;
    private ContactBookAdapter adapter; // 适配器
    /**
     * The list now on screen. After a preset list is sorted it is the same object as models. Its
     * value at the time of a click is what the search button passes on.
     */
    private List<ContactSortModel> contacts; // 已排序列表
    /**
     * Preset list from newInstanceWithModels. When it is non-null, initView skips the provider
     * query and this list is sorted in place.
     */
    List<ContactSortModel> models;

    public static ContactBookFragment newInstance() {
        return new ContactBookFragment();
    }

    /**
     * Used by the search screen's cancel button to return without querying the provider again. The
     * list is kept in a field rather than in the arguments bundle.
     */
    public static ContactBookFragment newInstanceWithModels(List<ContactSortModel> models) {
        ContactBookFragment f = new ContactBookFragment();
        f.models = models;
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_book, container, false);
        // Binding must happen here, before onViewCreated calls initView, which uses every bound
        // view.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView();
        // Until loadContacts delivers, contacts is still null, and the search screen then finds
        // nothing. The handler does nothing unless the host is a ContactBookChooserActivity.
        view.findViewById(com.branoro.R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof ContactBookChooserActivity) {
                    ((ContactBookChooserActivity) getActivity()).changeFragment(ContactBookSearchFragment.newInstance(contacts));
                }
            }
        });
    }

    /**
     * Wires the adapter, sidebar and row clicks, then picks the data source.
     */
    void initView() {
        pinyinComparator = new PinyinComparator();
        // This cast is unchecked, so the host must be a ContactBookChooserActivity. Its current
        // selection seeds the adapter so that already chosen contacts show as ticked.
        List<ContactSortModel> uidList = ((ContactBookChooserActivity) getActivity()).getUidList();
        adapter = new ContactBookAdapter();
        adapter.setSelectedList(uidList);
        adapter.setCheckable(true);
        lv_contacts.setAdapter(adapter);
        lv_contacts.setVerticalScrollBarEnabled(false);

        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // getPositionForLetter gives -1 when no row has the touched letter, and the list
                // then stays where it is.
                int position = adapter.getPositionForLetter(s);
                if (position != -1)
                    lv_contacts.setSelection(position);
            }
        });
        adapter.setOnMemberClickListener(new ContactBookAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int position, ContactSortModel model) {
                if (model != null)
                    toggleSelection(model, view);
            }
        });
        sidebar.setDialog(dialog_tv);//显示大写字母
        // A preset list wins over the provider query. contacts becomes the same object as models,
        // so the in-place sort in sortAndShow reorders contacts too.
        if (models != null) {
            contacts = new ArrayList<>();
            contacts = models;
            sortAndShow();
        } else {
            loadContacts();
        }
    }

    /**
     * The checkbox in the clicked row view decides the direction: its state after toggle() chooses
     * add or remove. The row view must therefore contain the checkbox id. The activity's count is
     * refreshed afterwards.
     */
    public void toggleSelection(ContactSortModel item, View v) {
        if (item != null) {
            CheckBox checkBox = (CheckBox) v.findViewById(com.branoro.R.id.checkbox);
            checkBox.toggle();
            if (checkBox.isChecked()) {
                addSelected(item);
            } else {
                removeSelected(item);
            }
            refreshSelectedCount();
        }
    }

    /**
     * These three helpers do nothing when the host is not a ContactBookChooserActivity. In that
     * case the checkbox still flips but the selection is not recorded.
     */
    private void refreshSelectedCount() {
        if (getActivity() instanceof ContactBookChooserActivity) {
            ((ContactBookChooserActivity) getActivity()).refreshSelected();
        }
    }


    private void addSelected(ContactSortModel model) {
        if (getActivity() instanceof ContactBookChooserActivity) {
            ((ContactBookChooserActivity) getActivity()).addUid(model);
        }
    }

    private void removeSelected(ContactSortModel model) {
        if (getActivity() instanceof ContactBookChooserActivity) {
            ((ContactBookChooserActivity) getActivity()).removeUid(model);
        }
    }

    /**
     * Builds a one-shot Flowable that reads the phone-number rows, turns each into a
     * ContactSortModel, sorts the list and emits it once before completing. The subscriber then
     * stores and shows it on the main thread.
     */
    void loadContacts() {
        Flowable<List<ContactSortModel>> observable = Flowable.create(new FlowableOnSubscribe<List<ContactSortModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ContactSortModel>> flowableEmitter) throws Exception {
                List<ContactSortModel> contacts = new ArrayList<>();
                // Phone.CONTENT_URI gives one row per phone number, so a contact with two numbers
                // yields two entries. The provider's localized order is replaced by the pinyin
                // sort below. A denied contacts permission surfaces as a SecurityException in the
                // error consumer.
                Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY},
                        null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
                // A null or empty cursor goes straight to emitting an empty list, which the
                // subscriber answers by showing access_layout.
                if (cursor != null && cursor.getCount() > 0) {
                    int indexPhone = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int indexsortKey = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
                    try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String phone = cursor.getString(indexPhone);
                            // Rows without a number are skipped. A null name falls back to the
                            // number, so later trim and contains calls always get a non-null name.
                            if (!TextUtils.isEmpty(phone)) {
                                String name = cursor.getString(indexName);
                                if (name == null) {
                                    name = phone;
                                }
                                ContactSortModel schoolModel = new ContactSortModel();
                                SortModel sortModel = new SortModel();
                                sortModel.setName(name);
                                // Example: the name 张三 becomes ZHANGSAN after uppercasing, letters
                                // is Z, and sumOfBytes gives 90+72+65+78+71+83+65+78 = 602.
                                String pinyin = PinyinHelper.convertToPinyinString(sortModel.getName().trim(), "", PinyinFormat.WITHOUT_TONE);
                                pinyin = pinyin.toUpperCase();
                                String letters = "";
                                // letters stays empty when the pinyin is empty, for example for a
                                // name of only spaces.
                                if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                                    letters = pinyin.substring(0, 1);
                                }
                                sortModel.setPinyin(pinyin);
                                // The byte sum of the pinyin is stored on the SortModel and logged
                                // under the tag lToNum.
                                int lToNum = sumOfBytes(pinyin);
                                Log.i("lToNum", lToNum + "");
                                sortModel.setNum(lToNum);
                                sortModel.setLetters(letters);
                                schoolModel.setSortModel(sortModel);
                                schoolModel.setNumber(phone);
                                contacts.add(schoolModel);
                            }
                        }
                    }
                    } finally {
                        // finally closes the cursor even when conversion throws. The exception
                        // then reaches the error consumer.
                        cursor.close();
                    }
                    // Runs on the io thread and orders entries by pinyinComparator applied to
                    // their embedded SortModels.
                    Collections.sort(contacts, new Comparator<ContactSortModel>(){
                        @Override
                        public int compare(ContactSortModel contactSortModel, ContactSortModel t1) {
                            return pinyinComparator.compare(contactSortModel.getSortModel(), t1.getSortModel());
                        }
                    });
                } else if (cursor != null) {
                    cursor.close();
                }
                // Emits exactly one list, possibly empty, then completes.
                flowableEmitter.onNext(contacts);
                flowableEmitter.onComplete();
            }
        }, BackpressureStrategy.LATEST);
        // In RxJava the subscribeOn nearest the source decides where subscribe runs, so the query
        // runs on Schedulers.io(). The later subscribeOn(mainThread) does not move it.
        addDisposable(observable.subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The loading indicator appears at subscription, and doOnTerminate hides
                        // it after both success and error.
                        showLoading(false);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ContactSortModel>>() {
                    @Override
                    public void accept(List<ContactSortModel> models) throws Exception {
                        // contacts is replaced even when the result is empty, so search then
                        // receives an empty list.
                        contacts = models;
                        //查找到0个结果
                        if (models.isEmpty()) {
                            hideLoading();
                            access_layout.setVisibility(View.VISIBLE);
                            call_frame.setVisibility(View.GONE);
                        } else {
                            //找到本地联系人结果
                            showContacts(models);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A denied permission shows access_layout; other errors are only logged.
                        MLog.e(throwable);
                        if (throwable instanceof SecurityException) {
                            access_layout.setVisibility(View.VISIBLE);
                            call_frame.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    /**
     * 计算字符串各字节值之和
     */
    public int sumOfBytes(String str) {
        // Uses the platform default charset and signed byte values, so any byte above 0x7F lowers
        // the sum. For AB the sum is 65 + 66 = 131, and an empty string gives 0.
        byte[] b = str.getBytes();
        int sum = 0;
        for (byte temp : b) {
            sum += temp;
        }
        return sum;
    }

    /**
     * Flowable.empty emits only onComplete, so the chain is a thread hop. showLoading runs at
     * subscription, doOnComplete sorts models in place on an io thread, and doOnTerminate calls
     * showContacts on the main thread.
     */
    void sortAndShow() {
        addDisposable(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                showLoading();
            }
        }).observeOn(Schedulers.io())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Collections.sort(models, new Comparator<ContactSortModel>(){
                            @Override
                            public int compare(ContactSortModel contactSortModel, ContactSortModel t1) {
                                return pinyinComparator.compare(contactSortModel.getSortModel(), t1.getSortModel());
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        showContacts(models);
                    }
                }).subscribe());
    }

    /**
     * Hides loading, replaces the adapter items and toggles empty_layout. It then builds the
     * sidebar from the distinct initials, each passed through StringUtil.getLetter, in the order
     * the list first reaches them.
     */
    void showContacts(Collection<ContactSortModel> models) {
        hideLoading();
        adapter.setItems(models);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
        // Example: entries starting A, A, B, Z give letters A, B, Z. The sidebar is then 30 dp
        // wide and 3 × 20 = 60 dp tall, pinned to the end edge and centred vertically.
        List<String> letters = new ArrayList<>();
        for (ContactSortModel sortModel : models) {
            String pinyin = StringUtil.getLetter(sortModel.getSortModel().getLetters());
            if (!letters.contains(pinyin)) {
                letters.add(pinyin);
            }
        }
        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getActivity().getBaseContext(), 30), ScreenUtil.dip2px(getActivity().getBaseContext(), 20) * letters.size());
        framelayout.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(framelayout);
        sidebar.setLetter(letters.toArray(new String[]{}));
    }

    /**
     * Re-reads the activity's selection and redraws, so that ticks made elsewhere show up in this
     * list.
     */
    @Override
    public void refreshSelectedList() {
        List<ContactSortModel> uidList = ((ContactBookChooserActivity) getActivity()).getUidList();
        adapter.setSelectedList(uidList);
        adapter.notifyDataSetChanged();
    }
}
