/*
 * Hosts the picker screen: two fragments sit in separate containers, and a radio group toggles
 * which container is visible, so each fragment keeps its own state while hidden. The activity owns
 * the selection as a list of paths in pick order plus a set for lookups. The adapters call
 * containsPath, isPickerMax and handleFilePath to read and change it, and each change refreshes
 * the total-size and count labels. Sending returns the paths with RESULT_OK, while the back button
 * and back press return them with RESULT_CANCELED.
 */
package com.branoro.filepicker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.CategoryFragment;
import com.branoro.filepicker.fragment.PhoneFragment;
import com.branoro.filepicker.type.SortField;
import com.branoro.filepicker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FilePickerAcitivty extends AppCompatActivity implements View.OnClickListener {
    public static final int FILE_CODE = 1;
    /**
     * Intent extra key for the picked paths; cancel() fills it too, so callers get the list even
     * on RESULT_CANCELED.
     */
    public static final String DATA = "data";
    private FrameLayout categoryLayout;
    private FrameLayout phoneLayout;
    private ImageButton picker_back;
    private ImageButton picker_more;
    private RadioGroup picker_group;
    private RadioButton picker_all;
    private RadioButton picker_category;
    private CategoryFragment categoryFragment;
    private PhoneFragment phoneFragment;

    private TextView file_picker_size;
    private TextView file_picker_send;

    private String sizeStr, sendStr;
    private String[] file_picker_moreStr;
    private String[] file_picker_more1Str;
    /**
     * Picked paths in the order they were added; this list is handed back in the result.
     */
    private ArrayList<String> fileList;

    /**
     * Mirrors fileList for constant-time membership checks; handleFilePath adds to and removes
     * from both together, so their sizes stay equal.
     */
    private HashSet<String> pathSet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setContentView(R.layout.file_picker);

        file_picker_size = (TextView) findViewById(R.id.file_picker_size);
        file_picker_send = (TextView) findViewById(R.id.file_picker_send);
        categoryLayout = (FrameLayout) findViewById(R.id.file_picker_category_layout);
        phoneLayout = (FrameLayout) findViewById(R.id.file_picker_phone_layout);

        picker_group = (RadioGroup) findViewById(R.id.picker_group);
        picker_category = (RadioButton) findViewById(R.id.picker_category);
        picker_all = (RadioButton) findViewById(R.id.picker_all);
        picker_back = (ImageButton) findViewById(R.id.picker_back);
        picker_more = (ImageButton) findViewById(R.id.picker_more);
        file_picker_send.setOnClickListener(this);
        picker_back.setOnClickListener(this);
        picker_more.setOnClickListener(this);

        // The collections and format strings must exist before updateText runs, since it reads
        // fileList, sizeStr, sendStr and the label views.
        fileList = new ArrayList<>();
        pathSet = new HashSet<>();

        sizeStr = getString(R.string.file_picker_size);
        sendStr = getString(R.string.file_picker_send);
        file_picker_moreStr = getResources().getStringArray(R.array.file_picker_more);
        file_picker_more1Str = getResources().getStringArray(R.array.file_picker_more1);
        updateText();

        phoneFragment = new PhoneFragment();
        categoryFragment = new CategoryFragment();

        // Both fragments are attached up front and are afterwards only shown or hidden, so
        // switching tabs does not rebuild either one.
        replaceFragment(phoneFragment, R.id.file_picker_phone_layout);
        replaceFragment(categoryFragment, R.id.file_picker_category_layout);

        picker_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.picker_category) {
                    showCategory();
                } else if (checkedId == R.id.picker_all) {
                    showPhone();
                }
            }
        });

        // Start on the category view; picker_more is hidden there because its menu acts only on
        // phoneFragment.
        showCategory();
    }

    private void showPhone() {
        categoryLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
        picker_more.setVisibility(View.VISIBLE);
    }

    private void showCategory() {
        categoryLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        picker_more.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.file_picker_send) {
            // Sending with nothing picked does nothing, and the screen stays open.
            if (!fileList.isEmpty()) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(DATA, fileList);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else if (view.getId() == R.id.picker_back) {
            cancel();

        } else if (view.getId() == R.id.picker_more) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The items must line up with the switch below: 0 sorts by name, 1 by size, 2 by time,
            // and 3 flips the hidden-file setting. Which array is used depends on the current
            // hidden state.
            builder.setItems(phoneFragment.isShowHidden() ? file_picker_more1Str : file_picker_moreStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            phoneFragment.setSortType(SortField.NAME);
                            break;
                        case 1:
                            phoneFragment.setSortType(SortField.SIZE);
                            break;
                        case 2:
                            phoneFragment.setSortType(SortField.TIME);
                            break;
                        case 3:
                            phoneFragment.setShowHidden(!phoneFragment.isShowHidden());
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Adds or removes one path in both collections and refreshes the labels. Adding is refused
     * with a toast once 10 paths are held, and a path already held is not added twice, so a
     * removal takes out its only copy. Removing a path that is not held only refreshes the labels.
     */
    public void handleFilePath(boolean add, String path) {
        if (add) {
            if (fileList.size() >= 10) {
                Toast.makeText(this, R.string.file_picker_max, Toast.LENGTH_LONG).show();
            } else if (!containsPath(path)) {
                fileList.add(path);
                pathSet.add(path);
            }
        } else {
            if (containsPath(path)) {
                fileList.remove(path);
                pathSet.remove(path);
            }
        }
        updateText();
    }

    /**
     * Adapters call this before ticking an item, so the limit of 10 is reported without the
     * checkbox changing.
     */
    public boolean isPickerMax() {
        return pathSet.size() >= 10;
    }

    public boolean containsPath(String path) {
        return pathSet.contains(path);
    }

    /**
     * Sums the byte length of every picked path that is non-empty and still exists; for example,
     * files of 1000 and 500 bytes give 1500, which FileUtils.formatFileSize then formats. The send
     * label shows the full path count, including files that no longer exist.
     */
    private void updateText() {
        long length = 0;
        for (String path : fileList) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    length += file.length();
                }
            }
        }
        file_picker_size.setText(String.format(sizeStr, FileUtils.formatFileSize(length)));
        file_picker_send.setText(String.format(sendStr, fileList.size()));
    }

    /**
     * Tags the fragment with its class name. commitAllowingStateLoss lets the commit go through
     * even after state is saved, and any exception is printed and swallowed.
     */
    public void replaceFragment(Fragment fragment, int id) {
        try {
            String name = fragment.getClass().getName();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(id, fragment, name);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In the phone view, back first goes to phoneFragment.goUp(), and the picker closes only
        // when that returns false. If neither container is visible, back does nothing.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            if (!phoneFragment.goUp()) {
                cancel();
            }
        } else if (categoryLayout.getVisibility() == View.VISIBLE) {
            cancel();
        }
    }

    /**
     * Finishes with RESULT_CANCELED but still attaches the current selection under DATA.
     */
    private void cancel() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(DATA, fileList);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
