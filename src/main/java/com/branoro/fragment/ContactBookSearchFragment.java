/*
 * Filters the contact list handed over by ContactBookFragment as the user types, showing matches
 * with the same checkable adapter and letter sidebar. initView turns a TextWatcher into an
 * Observable, debounces it by one second and passes the settled text to filterByKeyword. That
 * method clears the list for empty text or calls searchContacts, which matches on an io thread and
 * renders through showContacts on the main thread. Ticking a row edits the selection owned by the
 * host ContactBookChooserActivity. Cancel returns to ContactBookFragment with the full, unfiltered
 * list.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ContactBookChooserActivity;
import com.branoro.adapter.ContactBookAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.model.ContactSortModel;
import com.branoro.widget.Sidebar;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 通讯录模糊搜索
 *
 */
public class ContactBookSearchFragment extends McBaseChooserFragment {
    @BindView(com.branoro.R.id.search)
    EditText searchView;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    TextView cancel;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(com.branoro.connect.R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;

    private ContactBookAdapter adapter; // 适配器

    /**
     * The full list from ContactBookFragment. It is only read here: it is searched on each query
     * and handed back on cancel.
     */
    List<ContactSortModel> models;

    public static ContactBookSearchFragment newInstance(List<ContactSortModel> contactWrapModels) {
        ContactBookSearchFragment f = new ContactBookSearchFragment();
        f.models = contactWrapModels;
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(com.branoro.connect.R.layout.fragment_address_book_search, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView();
        view.findViewById(com.branoro.wrap.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends back models rather than the filtered matches, so the main screen
                // shows the whole list again and re-sorts it.
                if (getActivity() instanceof ContactBookChooserActivity) {
                    ((ContactBookChooserActivity) getActivity()).changeFragment(ContactBookFragment.newInstanceWithModels(models));
                }
            }
        });
    }

    void initView() {
        adapter = new ContactBookAdapter();
        searchView.requestFocus();
        // This cast is unchecked, so the host must be a ContactBookChooserActivity. Its selection
        // seeds the adapter so that chosen contacts show as ticked.
        adapter.setSelectedList(((ContactBookChooserActivity) getActivity()).getUidList());
        adapter.setCheckable(true);
        lv_contacts.setAdapter(adapter);
        lv_contacts.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // A result of -1 means no match has that initial, and the list does not move.
                int position = adapter.getPositionForLetter(s);
                if (position != -1)
                    lv_contacts.setSelection(position);
            }
        });
        lv_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        adapter.setOnMemberClickListener(new ContactBookAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int position, ContactSortModel model) {
                if (model != null)
                    toggleSelection(model, view);
            }
        });
        sidebar.setDialog(dialog_tv);

        // Each text change becomes an emission. setCancellable removes the watcher when the
        // subscription is disposed, so the EditText stops feeding a dead emitter.
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> contactWrapModelObservableEmitter) throws Exception {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Once disposed, further edits are dropped instead of emitted.
                        if (!contactWrapModelObservableEmitter.isDisposed()) {
                            contactWrapModelObservableEmitter.onNext(editable.toString());
                        }
                    }
                };
                contactWrapModelObservableEmitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        searchView.removeTextChangedListener(watcher);
                    }
                });
                searchView.addTextChangedListener(watcher);
            }
        }).debounce(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                filterByKeyword(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));


        // Focuses the field and opens the soft keyboard so that typing can start at once.
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
        searchView.performClick();
        SystemUtil.showSoftInput(getActivity(), searchView);
    }

    /**
     * Empty text clears the adapter but leaves empty_layout and the sidebar as they were. Any
     * other text starts a search.
     */
    void filterByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            searchContacts(keyword);
        }
    }

    void searchContacts(String key) {
        if (TextUtils.isEmpty(key)) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
        } else {
            // Matching runs on Schedulers.io() and rendering on the main thread. The untyped
            // Function and Consumer carry the result as Object, which is cast back to
            // Collection<ContactSortModel> before display.
            addDisposable(Flowable.just(key).subscribeOn(Schedulers.io())
                    .map(new Function<Object, Object>() {
                        @Override
                        public Collection<ContactSortModel> apply(Object o) throws Exception {
                            return filterModels((String) o);
                        }

                        // Keeps entries in their given order when the name or the number contains
                        // keyword as an exact, case-sensitive substring. Spaces are stripped from
                        // the number first, so 138 0000 1111 matches 00001111. A null or empty
                        // source list gives an empty result.
                        public Collection<ContactSortModel> filterModels(String keyword) throws Exception {
                            List<ContactSortModel> models = new ArrayList<>();
                            if (ContactBookSearchFragment.this.models != null && !ContactBookSearchFragment.this.models.isEmpty()) {
                                for (ContactSortModel model : ContactBookSearchFragment.this.models) {
                                    //todo 根据拼音搜索不到结果，需要处理。
                                    String name = model.getSortModel().getName();
                                    String number = model.getNumber();
                                    number = number.replace(" ", "");//去掉空格
                                    if (name.contains(keyword)||number.contains(keyword)) {
                                        models.add(model);
                                    }
                                }
                            }
                            return models;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onResult((Collection<ContactSortModel>) o);
                        }

                        public void onResult(Collection<ContactSortModel> models) throws Exception {
                            showContacts(models);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    }));
        }
    }

    /**
     * The clicked row's checkbox state after toggle() decides add or remove, so the row view must
     * contain the checkbox id. The activity's count is refreshed afterwards.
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
     * These helpers do nothing unless the host is a ContactBookChooserActivity. In that case the
     * tick changes the checkbox only.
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
     * Unlike the main screen's version, this one leaves the loading indicator alone. The sidebar
     * is 20 dp tall per distinct initial in match order, so matches under L and Z give a 40 dp
     * sidebar.
     */
    void showContacts(Collection<ContactSortModel> models) {
        adapter.setItems(models);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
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
     * Re-reads the activity's selection and redraws, so that the ticks on the visible matches
     * agree with it.
     */
    @Override
    public void refreshSelectedList() {
        List<ContactSortModel> uidList = ((ContactBookChooserActivity) getActivity()).getUidList();
        adapter.setSelectedList(uidList);
        adapter.notifyDataSetChanged();
    }
}
