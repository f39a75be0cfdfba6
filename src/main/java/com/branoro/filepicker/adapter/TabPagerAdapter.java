/*
 * Supplies the category tabs. Titles come from a string array and set the page count, while
 * positions map to fragments: four are CategoryCommomFragment instances for a given category and
 * one is a PictureFragment.
 */
package com.branoro.filepicker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.CategoryCommomFragment;
import com.branoro.filepicker.fragment.PictureFragment;
import com.branoro.filepicker.type.FileCategory;

/**
 * 适配器
 * 分类选项卡ViewPager
 */

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public TabPagerAdapter(Fragment fragment) {
        // Using the host fragment's child manager ties the pages to that fragment rather than to
        // the activity.
        super(fragment.getChildFragmentManager());
        titles = fragment.getResources().getStringArray(R.array.file_picker_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0, 2, 3 and 4 pick documents, video, audio and others, and 1 is pictures. Any
        // other position, reached if the title array has more than five entries, falls back to
        // documents.
        switch (position) {
            case 0:
                fragment = CategoryCommomFragment.newInstance(FileCategory.DOCUMENT);
                break;

            case 1:
                fragment = new PictureFragment();
                break;

            case 2:
                fragment = CategoryCommomFragment.newInstance(FileCategory.VIDEO);
                break;

            case 3:
                fragment = CategoryCommomFragment.newInstance(FileCategory.AUDIO);
                break;

            case 4:
                fragment = CategoryCommomFragment.newInstance(FileCategory.OTHERS);
                break;

            default:
                fragment = CategoryCommomFragment.newInstance(FileCategory.DOCUMENT);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
