/*
 * Searches a contact list handed in by the caller as the user types, and offers two ways to call a
 * tapped result. Text changes become a debounced stream. When typing pauses for a second, the
 * query filters the contacts by name or digits on an IO thread. refreshView then shows the
 * matches, switches between the list and the empty view, and rebuilds the side letter index from
 * them. Tapping a contact opens an action sheet that chooses between the two call paths.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ContactBookAdapter;
import com.branoro.bean.CallBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.model.ContactSortModel;
import com.branoro.utils.AppUtil;
import com.branoro.widget.ActionSheet;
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

public class ContactBookSearchActivity extends McBaseActivity {

    @BindView(com.branoro.R.id.listview_layout)
    FrameLayout listViewLayout;
    @BindView(com.branoro.connect.R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;
    @BindView(com.branoro.R.id.search)
    EditText searchView;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    View cancel;

    /**
     * Intent key shared by start and afterViews for handing over the contact list.
     */
    public static final String M_ADDRESS_BOOKS_EXTRA = "extra_address_books";
    private ContactBookAdapter mAdapter;
    /**
     * Contacts to search. It is null if the activity was launched without the extra, and the
     * filter treats that as no contacts.
     */
    private ArrayList<ContactSortModel> mAddressBooks;

    /**
     * The ArrayList goes through the Serializable putExtra overload, so every ContactSortModel in
     * it must be serializable for the hand-off to work.
     */
    public static void start(Context context, ArrayList<ContactSortModel> addressBooks) {
        Intent intent = new Intent(context, ContactBookSearchActivity.class);
        intent.putExtra(M_ADDRESS_BOOKS_EXTRA, addressBooks);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_address_book_search);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {
        // Unchecked cast of whatever list the caller put under the key.
        mAddressBooks = (ArrayList<ContactSortModel>) getIntent().getSerializableExtra(M_ADDRESS_BOOKS_EXTRA);
        searchView.requestFocus();
        mAdapter = new ContactBookAdapter();
        lv_contacts.setAdapter(mAdapter);
        lv_contacts.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String letter) {
                // getPositionForLetter returns -1 when no shown contact has that letter; in that
                // case the list stays where it is.
                int position = mAdapter.getPositionForLetter(letter);
                if (position != -1) {
                    lv_contacts.setSelection(position);
                }
            }
        });
        mAdapter.setOnMemberClickListener(new ContactBookAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int position, ContactSortModel model) {
                if (model != null) {
                    selectCallWay(model);
                }
            }
        });

        sidebar.setDialog(dialog_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wraps the EditText's text changes in an Observable, where each afterTextChanged emits
        // the full current text.
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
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
                        // Stops emission once the subscription is disposed, in case a change
                        // arrives before the watcher is removed.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(s.toString());
                    }
                };
                // Disposing the subscription runs this Cancellable, which detaches the watcher
                // from the search field.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        searchView.removeTextChangedListener(watcher);
                    }
                });
                searchView.addTextChangedListener(watcher);
            }
        }).debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    // Only text that stays unchanged for 1000 ms reaches this point. Typing "ab"
                    // and then "abc" within that second yields just "abc". debounce emits on a
                    // timer thread, which is why observeOn(mainThread) comes before handleDelay
                    // touches views.
                    @Override
                    public void accept(String query) throws Exception {
                        handleDelay(query);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After an error the stream terminates, so later text changes are no
                        // longer searched.
                        MLog.e(throwable);
                    }
                }));

    }

    /**
     * Empty text clears the results instead of searching, and leaves the empty view and list
     * visibility as they were.
     */
    void handleDelay(String query) {
        if (TextUtils.isEmpty(query)) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            search(query);
        }
    }

    /**
     * Filters off the main thread and shows the result on it. An empty query shows the empty view
     * without filtering.
     */
    void search(String query) {
        if (TextUtils.isEmpty(query)) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
            return;
        }

        addDisposable(Flowable.just(query)
                .subscribeOn(Schedulers.io())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return filterContacts((String) o);
                    }

                    public Collection<ContactSortModel> filterContacts(String query) throws Exception {
                        List<ContactSortModel> results = new ArrayList<ContactSortModel>();
                        // No contacts, or no list at all, yields an empty result, which
                        // refreshView shows as the empty view.
                        if (mAddressBooks == null || mAddressBooks.isEmpty()) {
                            return results;
                        }
                        for (ContactSortModel contact : mAddressBooks) {
                            // Matching is a plain case-sensitive substring test on the name, or on
                            // the number with its spaces removed. The number "138 0013 8000"
                            // becomes "13800138000", so the query "0013" matches but "138 0" does
                            // not, because the query keeps its space.
                            String name = contact.getSortModel().getName();
                            String number = contact.getNumber().replace(" ", "");
                            if (name.contains(query) || number.contains(query)) {
                                results.add(contact);
                            }
                        }

                        return results;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Receives the collection built by filterContacts, now on the main thread.
                        showResults((Collection<ContactSortModel>) o);
                    }

                    public void showResults(Collection<ContactSortModel> results) throws Exception {
                        refreshView(results);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
    }

    /**
     * Shows the results and rebuilds the side index so it covers only their letters.
     */
    void refreshView(Collection<ContactSortModel> results) {
        mAdapter.setItems(results);
        mAdapter.notifyDataSetChanged();

        // An empty result hides the list and shows the empty view; any match does the reverse.
        if (mAdapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            lv_contacts.setVisibility(View.VISIBLE);
        }

        List<String> letters = new ArrayList<String>();

        // Collects each distinct value of StringUtil.getLetter in first-seen order, so the index
        // follows the order of the results.
        for (ContactSortModel model : results) {
            String letter = StringUtil.getLetter(model.getSortModel().getLetters());
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        // Sizes the sidebar to its letters: 30 dp wide and 20 dp tall per letter, pinned to the
        // end edge and centred vertically. Three distinct letters give a 60 dp strip, and no
        // matches give a height of 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ScreenUtil.dip2px(getBaseContext(), 30.0F),
                ScreenUtil.dip2px(getBaseContext(), 20.0F) * letters.size());
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(params);
        sidebar.setLetter(letters.toArray(new String[0]));
    }

    /**
     * Offers two call options for the tapped contact. The order of the titles fixes which index
     * the listener receives for each option.
     */
    void selectCallWay(ContactSortModel contactSortModel) {
        final String number = contactSortModel.getNumber();
        final String name = contactSortModel.getSortModel().getName();
        List<String> titles = new ArrayList<>();
        titles.add(getString(com.branoro.connect.R.string.special_line));
        titles.add(getString(com.branoro.connect.R.string.normal_line));
        List<Integer> drawables = new ArrayList<>();
        drawables.add(com.branoro.connect.R.drawable.network_phone);
        drawables.add(com.branoro.connect.R.drawable.cell_phone);
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Index 0 is the special_line title and goes through CallBean.telCall with the
                // number and name. Every other index, here the normal_line title, goes to
                // AppUtil.doCallAction with the number alone.
                if (index == 0) {
                    CallBean.getInstance().telCall(number, name);
                } else {
                    AppUtil.doCallAction(number, ContactBookSearchActivity.this.context);
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }
        };
        // The cancel title comes from a different R class, and tapping outside the sheet dismisses
        // it.
        ActionSheet.newBuilder(context, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .setOtherButtonTitles(titles.toArray(new String[0]))
                .setCancelableOnTouchOutside(true)
                .setListener(listener)
                .build()
                .show();
    }

}
