/*
 * Lists the contact addresses stored in DataStore in a sticky-header list, sorted by the pinyin of
 * each name, with a letter sidebar for jumping and tap-to-select. onCreate creates the adapter
 * over mDatas, then initDatas fills, sorts and attaches it, and only then does initSidebar read
 * the sorted list, so that order matters. A tap flips a contact's checked flag, keeps mSelected in
 * step and updates the count in the right-hand title text. Tapping that text records an OK result.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.doodle.android.chips.util.Common;
import com.branoro.model.SortModel;
import com.melletix.k9.R;
import com.melletix.k9.mail.Address;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactActivity extends AppCompatActivity {

    private StickyListHeadersListView mContactsList;
    private Sidebar mSidebar;
    private TextView mDialog;
    private View mBack;
    private TextView mRight;
    private TextView mTitle;

    private ContactsAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so filling and sorting it here changes what
     * the list shows.
     */
    private ArrayList<ContactSortModel> mDatas = new ArrayList<>();
    /**
     * Checked contacts in tap order; its size is the number shown in the right-hand text.
     */
    private ArrayList<ContactSortModel> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        setContentView(R.layout.mail_activity_contact);
        mContactsList = (StickyListHeadersListView) findViewById(R.id.lv_contacts);
        mSidebar = (Sidebar) findViewById(R.id.sidebar);
        mDialog = (TextView) findViewById(R.id.dialog_tv);
        mBack = findViewById(R.id.lly_back);
        mRight = (TextView) findViewById(R.id.text_right);
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText("常用联系人");
        mRight.setVisibility(View.VISIBLE);
        mRight.setText("添加(0)");
        // The adapter wraps mDatas while it is still empty. initDatas fills that same list and
        // attaches the adapter, and initSidebar then reads the sorted result.
        mAdapter = new ContactsAdapter(this, mDatas);
        initDatas();
        initSidebar(mDatas);
        mContactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent, view, position, id);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightTextClick();
            }
        });


    }

    /**
     * The OK result set here reaches the caller once this activity finishes, for example through
     * the back view. No data is attached to it.
     */
    private void rightTextClick() {
        Intent i = new Intent();
        setResult(RESULT_OK);
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactSortModel mContact = mAdapter.getItem(position);
        // The flag is flipped first, so the check below sees the new state. A newly checked
        // contact not yet in mSelected is added; every other case removes it.
        mContact.setChecked(!mContact.isChecked());
        if (mContact.isChecked() && !mSelected.contains(mContact)) {
            mSelected.add(mContact);
        } else {
            mSelected.remove(mContact);
        }
        mRight.setText("添加("+mSelected.size()+")");
        // Redrawing the rows makes each checkbox show its flipped flag.
        mAdapter.notifyDataSetChanged();
    }

    private void initDatas() {
        List<Address> list = DataStore.getInstance().getContactAddressList();
        for (Address contact : list) {
            // Null entries, blank addresses and addresses that fail the email check are skipped,
            // so the list can be shorter than the stored one.
            if (contact == null || TextUtils.isEmpty(contact.getAddress()) || !Common.isValidEmail(contact.getAddress())) {
                continue;
            }
            ContactSortModel model = new ContactSortModel();
            model.setNumber(contact.getAddress());
            SortModel sortModel = new SortModel();
            // When no personal name is set, the address is used as the name, and that name drives
            // the pinyin and the sort order.
            sortModel.setName(TextUtils.isEmpty(contact.getPersonal()) ? contact.getAddress() : contact.getPersonal());
            // For a name of "alice" the uppercased pinyin is "ALICE" and the letters become "A". A
            // name starting with a digit, such as "123", gets "1" as its letters.
            String pinyin = PinyinHelper.convertToPinyinString(sortModel.getName().trim(), "", PinyinFormat.WITHOUT_TONE);
            pinyin = pinyin.toUpperCase();
            String ch = "#";
            // An empty pinyin, from a name of spaces only, leaves letters as "#", sorted last.
            if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                ch = pinyin.substring(0, 1);
            }
            sortModel.setLetters(ch);
            sortModel.setPinyin(pinyin);
            model.setSortModel(sortModel);
            mDatas.add(model);
        }
        // The order comes from PinyinComparator applied to each model's SortModel. It decides both
        // the row order and which neighbouring rows share a header.
        Collections.sort(mDatas, new Comparator<ContactSortModel>() {
            @Override
            public int compare(ContactSortModel o1, ContactSortModel o2) {
                return new PinyinComparator().compare(o1.getSortModel(), o2.getSortModel());
            }
        });
        // The adapter is attached only after sorting, so the first draw already shows sorted rows.
        mContactsList.setAdapter(mAdapter);
    }

    /**
     * Builds one sidebar entry per distinct section letter, in list order. Any first character
     * that is not a letter, such as "1", is folded into "#".
     */
    private void initSidebar(ArrayList<ContactSortModel> datas) {
        List<String> list = new ArrayList<>();
        for (ContactSortModel data : datas) {
            String str = getLetter(data.getSortModel().getLetters());
            if (!list.contains(str)) {
                list.add(str);
            }
        }
        // The sidebar is 30dp wide and 20dp tall per letter, pinned to the right and centred
        // vertically. With 5 letters it is 100dp tall.
        android.widget.FrameLayout.LayoutParams layoutParams =
                new android.widget.FrameLayout.LayoutParams(dip2px(getBaseContext(), 30),
                        dip2px(getBaseContext(), 20) * list.size());
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mSidebar.setLayoutParams(layoutParams);
        mSidebar.setLetter(list.toArray(new String[] {}));
        mSidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {

            @Override
            public void onTouchingChanged(String s) {
                // Touching "#" jumps to the first row. A letter with no matching row returns -1
                // and leaves the list where it is.
                int position = mAdapter.getPositionForSection(s);
                if (position != -1) {
                    mContactsList.setSelection(position);
                }

            }
        });
        mSidebar.setDialog(mDialog);

    }

    /**
     * Returns the first character when it is a letter; an empty or null name, or a non-letter
     * start, gives "#".
     */
    private String getLetter(String name) {
        if (!TextUtils.isEmpty(name)) {
            String str = name.substring(0, 1);
            if (Character.isLetter(str.charAt(0))) {
                return str;
            }
        }
        return "#";
    }

    /**
     * Scales dp by screen density and adds 0.5 before truncating, so the result is rounded. For
     * example, 3dp at density 1.5 gives 4.5 + 0.5, which is 5px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
