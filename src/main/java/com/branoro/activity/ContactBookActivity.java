/*
 * Shows the device's phone contacts as a list grouped and indexed by the first pinyin letter of
 * each name, with a slide-up dial pad that filters that list by number and starts calls. On
 * creation, afterViews wires the list, side index, dial keys and a debounced watcher on the number
 * field, then handleData asks for contact-read permission, loads and sorts contacts on an IO
 * thread and hands them to refreshView. Digits typed on the pad flow from onClick through input or
 * delete into phone_num, and its changes reach search one second after typing stops. search
 * filters mAllContactsList off the main thread and calls refreshView again. Tapping a contact or
 * the call key opens an action sheet that places the call through CallBean or AppUtil.
 */
package com.branoro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ContactBookAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.ContactSortModel;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SortModel;
import com.branoro.utils.AppUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.Sidebar;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Screen that owns the contact cache in mAllContactsList and acts as the single click listener for
 * every dial key, the dial pad toggles, the call key, delete and search.
 */
public class ContactBookActivity extends McBaseActivity implements View.OnClickListener {
    @BindView(R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(R.id.access_layout)
    LinearLayout access_layout;
    @BindView(R.id.dialNum1)
    LinearLayout dialNum1;
    @BindView(R.id.dialNum2)
    LinearLayout dialNum2;
    @BindView(R.id.dialNum3)
    LinearLayout dialNum3;
    @BindView(R.id.dialNum4)
    LinearLayout dialNum4;
    @BindView(R.id.dialNum5)
    LinearLayout dialNum5;
    @BindView(R.id.dialNum6)
    LinearLayout dialNum6;
    @BindView(R.id.dialNum7)
    LinearLayout dialNum7;
    @BindView(R.id.dialNum8)
    LinearLayout dialNum8;
    @BindView(R.id.dialNum9)
    LinearLayout dialNum9;
    @BindView(R.id.dialNum0)
    LinearLayout dialNum0;
    @BindView(R.id.dialx)
    LinearLayout dialx;
    @BindView(R.id.dialj)
    LinearLayout dialj;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.phone_num)
    EditText phone_num;
    @BindView(R.id.iv_call_begin)
    ImageView ivCallBegin;
    @BindView(com.branoro.R.id.search)
    FrameLayout search;
    @BindView(R.id.call_frame)
    FrameLayout call_frame;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.floating_button)
    ImageView floating_button;
    @BindView(R.id.dialer_keyboard)
    View dialer_keyboard;
    @BindView(R.id.iv_hide_dialer)
    ImageView ivHideDialer;

    /**
     * Launches this screen from any context; no extras are passed, since contacts are read from
     * the device after the screen starts.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ContactBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_book);
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind, so every @BindView field is already set when afterViews
        // touches the views.
        afterViews();
    }

    /**
     * Prepares the adapter and all listeners before handleData starts the asynchronous load, so
     * the loaded list always has an adapter to land in.
     */
    void afterViews() {
        // Keeps the system keyboard away from phone_num, because digits come from the on-screen
        // dial keys through input.
        hideSoftInputMethod(phone_num);
        getCustomActionBar().setTitle(R.string.title_address_book);
        // Created here before handleData runs, because the loader clears and fills this same list
        // instance.
        mAllContactsList = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        mAdapter = new ContactBookAdapter();
        lv_contacts.setAdapter(mAdapter);
        lv_contacts.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // getPositionForLetter returns -1 when no row belongs to the touched letter; in
                // that case the list stays where it is.
                int position = mAdapter.getPositionForLetter(s);
                if (position != -1) {
                    lv_contacts.setSelection(position);
                }
            }
        });

        lv_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {
                // Glide requests are paused during any scroll or fling and resumed only when the
                // list comes to rest.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
        mAdapter.setOnMemberClickListener(new ContactBookAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View v, int position, ContactSortModel member) {
                // Rows may report a null member; such clicks are ignored instead of opening the
                // call sheet.
                if (member != null) {
                    selectCallWay(member);
                }
            }
        });
        sidebar.setDialog(dialog_tv);
        // Turns phone_num edits into a stream: every change emits the full text, debounce waits
        // for 1000 ms without further edits, and only the last text reaches search on the main
        // thread. Example: typing 1, 3 and 8 within a second triggers a single search for 138.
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
                        // Edits made after the subscription is disposed are dropped instead of
                        // being emitted into a finished stream.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(s.toString());
                        }
                    }
                };
                // Disposing the subscription detaches the watcher, so phone_num stops feeding an
                // emitter nobody listens to.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        phone_num.removeTextChangedListener(watcher);
                    }
                });
                phone_num.addTextChangedListener(watcher);
            }
        }).debounce(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String text) throws Exception {
                search(text);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error ends the stream and is only logged, so search-as-you-type stops for the
                // rest of this screen's life.
                MLog.e(throwable);
            }
        }));

        // Every dial key shares onClick, which dispatches by view id.
        dialNum0.setOnClickListener(this);
        dialNum1.setOnClickListener(this);
        dialNum2.setOnClickListener(this);
        dialNum3.setOnClickListener(this);
        dialNum4.setOnClickListener(this);
        dialNum5.setOnClickListener(this);
        dialNum6.setOnClickListener(this);
        dialNum7.setOnClickListener(this);
        dialNum8.setOnClickListener(this);
        dialNum9.setOnClickListener(this);
        dialj.setOnClickListener(this);
        dialx.setOnClickListener(this);
        floating_button.setOnClickListener(this);
        ivHideDialer.setOnClickListener(this);
        ivCallBegin.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        search.setOnClickListener(this);
        // A long press on delete clears the whole number, which fires the watcher and, after the
        // debounce, an empty search that shows the empty layout.
        ivDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                phone_num.setText("");
                return true;
            }
        });
        // Starts the permission request and contact load last, once the adapter and listeners
        // above exist.
        handleData();
    }

    /**
     * Suppresses the soft keyboard for ed while keeping it focusable, so a cursor can still be
     * placed for input and delete to act on.
     */
    public void hideSoftInputMethod(EditText ed) {
        Window window = getWindow();
        // The window-wide mode keeps the keyboard hidden even when a field gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // API 16 and up expose setShowSoftInputOnFocus, API 14 and 15 the older
        // setSoftInputShownOnFocus; below 14 methodName stays null and the TYPE_NULL fallback is
        // used.
        if (currentVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            // TYPE_NULL also stops the keyboard from opening, but it turns off IME-driven editing
            // of the field.
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                // Looked up by reflection so the same code runs across API levels; passing false
                // stops the keyboard from opening when ed gets focus.
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                // If the method is absent at runtime, fall back to TYPE_NULL. Any other reflection
                // failure is only printed, leaving the window-wide hidden mode as the sole guard.
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full contact list, one entry per phone number, sorted by pinyin; refilled by handleData on
     * an IO thread, read by search and passed to the search screen.
     */
    private ArrayList<ContactSortModel> mAllContactsList;
    private ContactBookAdapter mAdapter;
    /**
     * Orders SortModel values; used once per load to sort mAllContactsList.
     */
    private PinyinComparator pinyinComparator;

    /**
     * Called with the debounced dial text. Empty text shows the empty layout and hides the list;
     * otherwise matching runs on an IO thread and its result goes to refreshView on the main
     * thread.
     */
    void search(String text) {
        if (TextUtils.isEmpty(text)) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
        } else {
            addDisposable(Flowable.just(text).subscribeOn(Schedulers.io()).map(new Function<String, Collection<ContactSortModel>>() {
                @Override
                public Collection<ContactSortModel> apply(String keyword) throws Exception {
                    List<ContactSortModel> result = new ArrayList<>();
                    // A search before loading finishes, or with no contacts at all, yields an
                    // empty result and so the empty layout.
                    if (mAllContactsList != null && !mAllContactsList.isEmpty()) {
                        for (ContactSortModel item : mAllContactsList) {
                            // Spaces are removed before matching, so a stored 138 1234 5678
                            // matches the keyword 81234. Matching is a plain substring test on the
                            // number, not on names.
                            String number = item.getNumber().replace(" ", "");
                            if (number.contains(keyword)) {
                                result.add(item);
                            }
                        }
                    }
                    return result;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Collection<ContactSortModel>>() {
                @Override
                public void accept(Collection<ContactSortModel> contactLists) throws Exception {
                    refreshView(contactLists);
                }
            }));
        }
    }

    /**
     * Whole-string match only, since matches is used, not find. The mobile pattern takes 11 digits
     * starting with 13, 14, 15, 17 or 18, e.g. 13812345678; the landline pattern takes 2 to 5
     * digits followed by 7 to 8 more, so any all-digit string of 9 to 13 digits passes. Any * or #
     * makes both checks fail.
     */
    public static boolean isMobileNO(String mobiles) {
        /*
         * 判断字符串是否符合手机号码或国内电话号码格式
         */

        String telRegex = "(\\d{2,5})\\d{7,8}";
        String mobileRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$";
        Matcher mMobileRegex = Pattern.compile(mobileRegex).matcher(mobiles);
        Matcher mTelRegex = Pattern.compile(telRegex).matcher(mobiles);

        return mMobileRegex.matches() || mTelRegex.matches();
    }

    /**
     * Called by callBegin with a number that passed isMobileNO. Shows a sheet with one option plus
     * cancel; choosing option 0 dials through CallBean.telCall with an empty name, since a typed
     * number has no contact name.
     */
    void beginCallWay(String phone) {
        List<String> buttons = new ArrayList<>();
        buttons.add(0, getString(R.string.midea_phone));
        final String option = phone;
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                if (index == 0) {
                    CallBean.getInstance().telCall(option, "");
                } else {
                    AppUtil.doCallAction(option, ContactBookActivity.this.context);
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        ActionSheet.createBuilder(context, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .setOtherButtonTitles(buttons.toArray(new String[0]))
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build().show();
    }

    /**
     * Offers two lines for a tapped contact: index 0 goes through CallBean.telCall with the
     * contact's name, index 1 through AppUtil.doCallAction with the stored number, spaces
     * included.
     */
    void selectCallWay(ContactSortModel contact) {
        final String number = contact.getNumber();
        final String name = contact.getSortModel().getName();
        List<String> buttons = new ArrayList<>();
        buttons.add(getString(R.string.special_line));
        buttons.add(getString(R.string.normal_line));
        final String option = number;
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                if (index == 0) {
                    CallBean.getInstance().telCall(option, name);
                } else {
                    AppUtil.doCallAction(option, ContactBookActivity.this.context);
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        ActionSheet.createBuilder(context, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .setOtherButtonTitles(buttons.toArray(new String[0]))
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build().show();
    }

    /**
     * Inserts one character at the cursor and moves the cursor past it. Text of 12 characters
     * still accepts one more, so the field tops out at 13. Example: text 138 with the cursor at 1
     * and key 5 gives 1538 with the cursor at 2.
     */
    private void input(String number) {
        int index = this.phone_num.getSelectionStart();
        String beforeNum = this.phone_num.getText().toString();
        if (beforeNum.length() <= 12) {
            // setText resets the cursor, so setSelection below restores it; each setText also
            // fires the text watcher and restarts the one-second debounce.
            this.phone_num.setText(beforeNum.substring(0, index) + number + beforeNum.substring(phone_num.getSelectionStart(), beforeNum.length()));
            this.phone_num.setSelection(index + 1, index + 1);
        }
    }

    @Override
    public void onClick(View itemView) {
        // Dispatches every registered click by view id; ids not listed fall through to default and
        // do nothing.
        int id = itemView.getId();
        switch (id) {
            case R.id.floating_button:
                clickFloatButton();
                break;
            case com.branoro.R.id.search:
                // Hands the full loaded list to the search screen; if loading has not finished it
                // may still be empty.
                ContactBookSearchActivity.start(this, mAllContactsList);
                break;
            case R.id.iv_hide_dialer:
                clickHideDialer();
                break;
            case R.id.iv_delete:
                delete();
                break;
            case R.id.dialNum1:
                input("1");
                break;
            case R.id.dialNum2:
                input("2");
                break;
            case R.id.dialNum3:
                input("3");
                break;
            case R.id.dialNum4:
                input("4");
                break;
            case R.id.dialNum5:
                input("5");
                break;
            case R.id.dialNum6:
                input("6");
                break;
            case R.id.dialNum7:
                input("7");
                break;
            case R.id.dialNum8:
                input("8");
                break;
            case R.id.dialNum9:
                input("9");
                break;
            case R.id.dialx:
                input("*");
                break;
            case R.id.dialNum0:
                input("0");
                break;
            case R.id.dialj:
                input("#");
                break;
            case R.id.iv_call_begin:
                callBegin();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the character just before the cursor; with the cursor at 0 nothing changes. Example:
     * text 1538 with the cursor at 2 gives 138 with the cursor at 1.
     */
    void delete() {
        int index = phone_num.getSelectionStart();
        if (index > 0) {
            String beforeNum = phone_num.getText().toString();
            phone_num.setText(beforeNum.substring(0, index - 1) + beforeNum.substring(phone_num.getSelectionStart(), beforeNum.length()));
            phone_num.setSelection(index - 1, index - 1);
        }
    }

    /**
     * Empty input and numbers failing isMobileNO each show a toast instead of opening the call
     * sheet.
     */
    void callBegin() {
        String dialPhone = phone_num.getText().toString();
        if (dialPhone.length() > 0) {
            if (isMobileNO(dialPhone)) {
                beginCallWay(dialPhone);
            } else {
                ToastBean.getInstance().showToast("号码不正确");
            }
        } else {
            ToastBean.getInstance().showToast("号码不能为空");
        }
    }

    /**
     * Slides the dial pad up from one own height below its place to its place over 300 ms, then
     * swaps it in for the floating button.
     */
    void clickFloatButton() {
        // Focus is requested so phone_num shows a cursor where input and delete act, while the
        // keyboard stays suppressed.
        hideSoftInputMethod(phone_num);
        phone_num.setFocusable(true);
        phone_num.setFocusableInTouchMode(true);
        phone_num.requestFocus();
        TranslateAnimation inAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        inAnim.setDuration(300);
        dialer_keyboard.startAnimation(inAnim);
        dialer_keyboard.setVisibility(View.VISIBLE);
        floating_button.setVisibility(View.GONE);
    }

    /**
     * The pad slides down by its own height over 300 ms, is hidden, and the floating button comes
     * back.
     */
    void clickHideDialer() {
        TranslateAnimation inAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        inAnim.setDuration(300);
        dialer_keyboard.startAnimation(inAnim);
        dialer_keyboard.setVisibility(View.GONE);
        floating_button.setVisibility(View.VISIBLE);
    }

    /**
     * Loads contacts once permission is granted. A denial shows a toast and the filter stops the
     * chain, so nothing is loaded or shown. The query, pinyin conversion and sorting run on an IO
     * thread, and the result reaches refreshView on the main thread unless the activity has been
     * destroyed.
     */
    private void handleData() {
        RxPermissionsUtils.request(this, Manifest.permission.READ_CONTACTS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean granted) throws Exception {
                        if (granted) return true;
                        Toast.makeText(ContactBookActivity.this, com.branoro.wrap.R.string.permissions_contacts_failed, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, ArrayList<ContactSortModel>>() {
                    @Override
                    public ArrayList<ContactSortModel> apply(Boolean granted) throws Exception {
                        // Cleared first so a repeated load replaces the previous contacts instead
                        // of appending to them.
                        if (mAllContactsList != null) {
                            mAllContactsList.clear();
                        }
                        showLoading(false);
                        // One row per phone number from the contacts provider, so a person with
                        // two numbers yields two entries. Rows arrive ordered by sort_key with
                        // localized collation, but the pinyin sort below decides the final order.
                        Cursor phone = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        "sort_key",
                                },
                                null,
                                null,
                                "sort_key COLLATE LOCALIZED ASC");
                        // A null cursor or no rows takes the else branch: loading is hidden, the
                        // access layout replaces the call frame, and the empty list still flows on
                        // to refreshView.
                        if (phone != null && phone.getCount() != 0) {
                            int phoneNumberColumn = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameColumn = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            int sortKeyColumn = phone.getColumnIndex("sort_key");
                            try {
                            if (phone.getCount() > 0) {
                                String contactName;
                                ContactSortModel contact;
                                SortModel sortModel;
                                String number;
                                while (phone.moveToNext()) {
                                    number = phone.getString(phoneNumberColumn);
                                    // Rows without a number are skipped; a missing name falls back
                                    // to the number so every entry has something to convert and
                                    // sort on.
                                    if (TextUtils.isEmpty(number)) continue;
                                    contactName = phone.getString(nameColumn);
                                    if (contactName == null) contactName = number;
                                    contact = new ContactSortModel();
                                    sortModel = new SortModel();
                                    sortModel.setName(contactName);
                                    // 把姓名转换成对应的拼音，第二个参数表示用什么样的间隔符
                                    String pinyin = PinyinHelper.convertToPinyinString(sortModel.getName().trim(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
                                    String letter = "";
                                    if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                                        letter = pinyin.substring(0, 1);
                                    }
                                    sortModel.setPinyin(pinyin);
                                    // The byte sum of the whole pinyin string is stored as the
                                    // entry's number alongside its letter.
                                    int lToNum = letterToNum(pinyin);
                                    Log.i("lToNum", lToNum + "");
                                    sortModel.setNum(lToNum);
                                    sortModel.setLetters(letter);
                                    contact.setSortModel(sortModel);
                                    contact.setNumber(number);
                                    mAllContactsList.add(contact);
                                }
                            }
                            } finally {
                                // The cursor is closed even when reading a row throws.
                                phone.close();
                            }
                            // Sorts by pinyinComparator on each entry's SortModel; this raw
                            // Comparator only unwraps the two entries.
                            Collections.sort(mAllContactsList, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    ContactSortModel cs1 = (ContactSortModel) o1;
                                    ContactSortModel cs2 = (ContactSortModel) o2;
                                    return pinyinComparator.compare(cs1.getSortModel(), cs2.getSortModel());
                                }
                            });
                            return mAllContactsList;
                        } else {
                            hideLoading();
                            // View changes are posted to the main thread because this code runs on
                            // an IO thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    access_layout.setVisibility(View.VISIBLE);
                                    call_frame.setVisibility(View.GONE);
                                    floating_button.setVisibility(View.GONE);
                                }
                            });
                        }
                        return mAllContactsList;
                    }
                })
                .compose(this.<ArrayList<ContactSortModel>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ContactSortModel>>() {
                    @Override
                    public void accept(ArrayList<ContactSortModel> contacts) throws Exception {
                        showContactList(contacts);
                    }

                    public void showContactList(ArrayList<ContactSortModel> contacts) throws Exception {
                        refreshView(contacts);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Load errors are only logged; refreshView is not called, so the list
                        // keeps whatever it last showed.
                        logLoadError(throwable);
                    }

                    public void logLoadError(Throwable e) throws Exception {
                        MLog.e(e);
                    }
                });
    }

    /**
     * Adds up the bytes of the string in the platform default charset. Example: ANNA gives 65 + 78
     * + 78 + 65 = 286; an empty string gives 0.
     */
    public int letterToNum(String letter) {
        byte[] x = letter.getBytes();
        int sum = 0;
        for (byte anX : x) {
            sum += (int) anX;
        }
        return sum;
    }

    /**
     * Puts contacts into the adapter and rebuilds the side index. An empty set shows the empty
     * layout; the list is made visible only when there are rows.
     */
    void refreshView(Collection<ContactSortModel> contacts) {
        hideLoading();
        mAdapter.setItems(contacts);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
            lv_contacts.setVisibility(View.VISIBLE);
        }
        // Collects distinct header titles in the order they first appear, which follows the sorted
        // list; StringUtil.getLetter maps each stored letter to its title.
        List<String> nameList = new ArrayList<>();
        for (ContactSortModel c : contacts) {
            String headerTitle = StringUtil.getLetter(c.getSortModel().getLetters());
            if (!nameList.contains(headerTitle)) {
                nameList.add(headerTitle);
            }
        }
        // The sidebar is 30 dp wide and 20 dp tall per letter, anchored to the end edge and
        // centred vertically; six distinct letters give a 120 dp bar, and none give zero height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getBaseContext(), 30), ScreenUtil.dip2px(getBaseContext(), 20) * nameList.size());
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(lp);
        sidebar.setLetter(nameList.toArray(new String[0]));
    }
}
