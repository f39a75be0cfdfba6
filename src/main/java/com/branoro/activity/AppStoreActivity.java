/*
 * Shows the app store as pages in a ViewPager driven by AppPagerAdapter, with a TabLayout linked
 * to the pager. start launches it from any Context, and onCreate binds the views and sets up the
 * pager. Each onResume hands this activity to the network-dialog helper.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.AppPagerAdapter;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.wrap.R;

public class AppStoreActivity extends McBaseActivity {
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    @BindView(com.branoro.connect.R.id.view_pager)
    ViewPager mViewPager;

    AppPagerAdapter mPagerAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppStoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_app_store);
        ButterKnife.bind(this);
        afterViews();
    }

    /**
     * tab_layout resolves through com.branoro.wrap.R and view_pager through com.branoro.connect.R, so
     * the layout must hold both ids.
     */
    private void afterViews() {
        getCustomActionBar().setTitle(getString(com.branoro.connect.R.string.appstore));
        getCustomActionBar().showBottomLine(true);
        mPagerAdapter = new AppPagerAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        ((View) mTabLayout.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume, so the helper is given this activity each time it returns to the
        // front.
        ConnectionChangeReceiver.NetworkDialogHelper.getInstance().setActivity(this);
    }


}
