/*
 * Hosts the category tabs: a ViewPager filled by TabPagerAdapter and a TabLayout that mirrors it,
 * with the first tab selected at start.
 */
package com.branoro.filepicker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.filepicker.R;
import com.branoro.filepicker.adapter.TabPagerAdapter;

/**
 * 分类Fragment,包裹一个ViewPager以显示各个类型的文件
 */

public class CategoryFragment extends Fragment {

    private ViewPager pager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, null);
        pager = (ViewPager) view.findViewById(R.id.picker_category_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // The pages live in this fragment's child manager, so they go and come back with its view.
        pagerAdapter = new TabPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every tab's fragment keeps its view while swiping,
        // and moving between tabs does not repeat the load each category starts in onCreateView.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.setCurrentItem(0);
        // 设置与ViewPager关联
        tabLayout.setupWithViewPager(pager);
        return view;
    }
}
