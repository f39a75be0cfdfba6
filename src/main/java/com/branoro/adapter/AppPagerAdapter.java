/*
 * Gives a pager one page, an AppStoreFragment built with argument 1, titled from the app_tabs
 * string array. getCount fixes the count at 1, so only position 0 is requested and only the first
 * title is read.
 */
package com.branoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.branoro.connect.R;
import com.branoro.fragment.AppStoreFragment;

public class AppPagerAdapter extends FragmentPagerAdapter {

    private String[] tabTitles;

    public AppPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        tabTitles = activity.getResources().getStringArray(R.array.app_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        return AppStoreFragment.newInstance(1);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
