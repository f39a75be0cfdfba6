/*
 * Lets the user pick phone contacts and returns the choice to the caller as a JSON string. A
 * contact-list fragment in the container and a horizontal strip of chosen entries both reflect one
 * shared list, contactList. addUid and removeUid edit that list, and refreshSelected redraws the
 * strip, asks the current fragment to refresh and enables OK only when something is chosen.
 * Pressing OK serialises a copy of the list off the main thread into name and mobile pairs, then
 * returns RESULT_OK with that JSON and finishes.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.adapter.ContactBookChooseHorizontalAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.fragment.ContactBookFragment;
import com.branoro.fragment.McBaseChooserFragment;
import com.branoro.model.ContactSortModel;
import com.branoro.utils.FragmentUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactBookChooserActivity extends McBaseActivity {

    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;
    @BindView(com.branoro.connect.R.id.ok)
    Button ok;

    /**
     * Adapter for the horizontal strip. It is handed contactList again on every refresh.
     */
    private ContactBookChooseHorizontalAdapter mAdapter;
    /**
     * The selection list. afterViews creates it, or getUidList creates it if that runs first.
     */
    private List<ContactSortModel> contactList;
    /**
     * The fragment currently in the container; refreshSelected calls its refresh so it can redraw
     * after the selection changes.
     */
    private McBaseChooserFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_contact_book_chooser);
        ButterKnife.bind(this);
        afterViews();
    }

    /**
     * Must run after ButterKnife.bind because it uses the selected and ok fields.
     */
    void afterViews() {
        getCustomActionBar().setTitle("手机通讯录");
        getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                ContactBookChooserActivity.this.finish();
            }
        });
        // Starts the selection empty, replacing any list getUidList may already have created.
        contactList = new ArrayList<>();
        mAdapter = new ContactBookChooseHorizontalAdapter();
        mAdapter.setItems(getUidList());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(manager);
        selected.setHasFixedSize(true);
        selected.setAdapter(mAdapter);
        // OK starts disabled because the new list is empty.
        setEnabled(mAdapter.getItemCount());
        mAdapter.setOnItemClickListener(new ContactBookChooseHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping an entry in the strip deselects that contact; position indexes the
                // adapter items, which were set from contactList.
                ContactSortModel model = mAdapter.getItems().get(position);
                contactList.remove(model);
                refreshSelected();
            }
        });
        currentFragment = ContactBookFragment.newInstance();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), currentFragment, com.branoro.map.R.id.container);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserList();
            }
        });
    }

    /**
     * Enables OK only for a count above zero; zero or a negative count disables it.
     */
    void setEnabled(int count) {
        if (count > 0) {
            ok.setEnabled(true);
        } else {
            ok.setEnabled(false);
        }
    }

    /**
     * Swaps in another chooser fragment and records it so later refreshSelected calls reach it.
     * commitAllowingStateLoss lets this run even after the activity state is saved, but then the
     * change can be lost if the activity is recreated.
     */
    public void changeFragment(McBaseChooserFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.branoro.map.R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * Creates the list lazily, so callers never get null, even before afterViews has run.
     */
    public List<ContactSortModel> getUidList() {
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        return contactList;
    }

    /**
     * Pushes the selection to the strip, scrolls to the newest entry at the end when there is one,
     * refreshes the visible fragment and updates OK. It has to follow addUid or removeUid, because
     * those only edit the list.
     */
    public void refreshSelected() {
        mAdapter.setItems(getUidList());
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() > 0) {
            selected.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }

        if (currentFragment != null) {
            currentFragment.refresh();
        }
        setEnabled(mAdapter.getItemCount());
    }

    /**
     * Removes by equals. Removing a contact that isn't selected does nothing, and nothing is
     * redrawn here.
     */
    public void removeUid(ContactSortModel contactSortModel) {
        if (contactList.contains(contactSortModel)) {
            contactList.remove(contactSortModel);
        }
    }

    /**
     * Caps the selection at eight. At size 8 the test 8 > 7 passes, so the limit toast shows with
     * "8" filled into its format string and nothing is added. At size 7 the eighth contact is
     * accepted. A contact already present by equals is not added twice.
     */
    public void addUid(ContactSortModel contactSortModel) {
        if (getUidList().size() > 7) {
            ToastBean.getInstance().showToast(String.format(getString(com.branoro.connect.R.string
                    .tips_chooser_limit), "8"));
            return;
        }
        if (!contactList.contains(contactSortModel)) {
            contactList.add(contactSortModel);
        }
    }

    void getUserList() {
        // Copies the selection on the main thread so that later taps cannot change the list while
        // the IO thread iterates it.
        final List<ContactSortModel> snapshot = new ArrayList<>(getUidList());
        // Starts from an empty raw list on the IO scheduler, fills it with one map per contact,
        // converts it to a JSON string with Gson and delivers that string on the main thread. The
        // subscription is registered through addDisposable.
        addDisposable(Flowable.just(new ArrayList())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        fillUserMaps((List) o);
                    }

                    public void fillUserMaps(List<Map> list) throws Exception {
                        // This loop reads a copy of contactList taken on the main thread.
                        for (ContactSortModel contactSortModel : snapshot) {
                            Map<String, String> map = new HashMap<>();
                            // Entries keep the selection order, and each map holds only the mobile
                            // and name keys.
                            map.put("mobile", contactSortModel.getNumber());
                            map.put("name", contactSortModel.getSortModel().getName());
                            list.add(map);
                        }

                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return toJson((List<Map>) o);
                    }

                    public String toJson(List<Map> uidList) throws Exception {
                        return new Gson().toJson(uidList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        sendResult((String) o);
                    }

                    public void sendResult(String usersUid) throws Exception {
                        result(usersUid);
                    }
                }));
    }

    /**
     * Attaches the JSON under EXTRA_CHOOSE_USER unless it is null or empty, then returns RESULT_OK
     * and closes. An empty selection serialises to "[]", which is not empty, so the extra is still
     * set.
     */
    void result(String usersUid) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(usersUid)) {
            intent.putExtra("EXTRA_CHOOSE_USER", usersUid);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the chooser without calling setResult, so the caller gets
        // the default canceled result. Repeats from a held key fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
