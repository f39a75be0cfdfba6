/*
 * Hosts four news pages in a ViewPager tied to a row of radio buttons and keeps the two in step in
 * both directions. Swiping selects the matching button, and checking a button moves the pager and
 * enlarges that button's text. Pages are mapped to buttons by index, so the order of mFragments
 * must match the child order of the radio group. The search menu item opens NewsSearchActivity and
 * passes the current page index as its type.
 */
package com.branoro.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.fragment.InNewsFragment;
import com.branoro.news.fragment.NoticeFragment;
import com.branoro.news.fragment.OutNewsFragment;
import com.branoro.news.fragment.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsMainActivity extends BaseActivity {
	@BindView(R.id.rg)
	RadioGroup rg;
	@BindView(R.id.rb_recommend)
	RadioButton rb_recommend;
	@BindView(R.id.rb_innews)
	RadioButton rb_innews;
	@BindView(R.id.rb_outnews)
	RadioButton rb_outnews;
	@BindView(R.id.rb_notice)
	RadioButton rb_notice;
	@BindView(R.id.vp_container)
	ViewPager vp_container;

	RecommendFragment recommendFragment;
	InNewsFragment inNewsFragment;
	OutNewsFragment outNewsFragment;
	NoticeFragment noticeFragment;
	List<Fragment> mFragments;
	FragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_main);
		ButterKnife.bind(this);
		// 设置actionbar的名字
		int newsId = this.getResources().getIdentifier("news_title", "string", this.getPackageName());
		if (newsId == 0) {
			newsId = this.getResources().getIdentifier("title", "string", this.getPackageName());
		}
		getCustomActionBar().setTitle(getString(newsId));
		// Page order is fixed here: 0 recommendFragment, 1 inNewsFragment, 2 outNewsFragment, 3
		// noticeFragment. Later code relies on index 1 being the page that can be hidden and index
		// 3 being the notice page.
		mFragments = new ArrayList<Fragment>();
		recommendFragment = new RecommendFragment();
		inNewsFragment = new InNewsFragment();
		outNewsFragment = new OutNewsFragment();
		noticeFragment = new NoticeFragment();
		mFragments.add(recommendFragment);
		mFragments.add(inNewsFragment);
		mFragments.add(outNewsFragment);
		mFragments.add(noticeFragment);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		vp_container.setAdapter(mAdapter);
		// With four pages, a limit of 4 keeps every page alive once created, so swiping never
		// rebuilds a page.
		vp_container.setOffscreenPageLimit(4);
		vp_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When the rb_innews button is hidden, page 1 is skipped. Arriving from page 2,
				// with rb_outnews checked, jumps on to 0, and arriving from page 0 jumps on to 2.
				// A swipe therefore always passes over the hidden page.
				if (position == 1 && rb_innews.getVisibility() == View.GONE) {
					vp_container.setCurrentItem(rg.getCheckedRadioButtonId() == R.id.rb_outnews ? 0 : 2, true);
					return;
				}
				// Assumes the radio group's child at this position is the button for this page.
				// Checking it fires the checked-change listener below, which restyles all four
				// buttons.
				RadioButton rb = (RadioButton) rg.getChildAt(position);
				rb.setChecked(true);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This is the path for a tapped button: it moves the pager, gives the chosen
				// button text size 20 and sets the other three to 18.
				if (checkedId == R.id.rb_recommend) {
					vp_container.setCurrentItem(0, true);
					rb_recommend.setTextSize(20);
					rb_innews.setTextSize(18);
					rb_outnews.setTextSize(18);
					rb_notice.setTextSize(18);
				} else if (checkedId == R.id.rb_innews) {
					vp_container.setCurrentItem(1, true);
					rb_recommend.setTextSize(18);
					rb_innews.setTextSize(20);
					rb_outnews.setTextSize(18);
					rb_notice.setTextSize(18);
				} else if (checkedId == R.id.rb_outnews) {
					vp_container.setCurrentItem(2, true);
					rb_recommend.setTextSize(18);
					rb_innews.setTextSize(18);
					rb_outnews.setTextSize(20);
					rb_notice.setTextSize(18);
				} else if (checkedId == R.id.rb_notice) {
					vp_container.setCurrentItem(3, true);
					rb_recommend.setTextSize(18);
					rb_innews.setTextSize(18);
					rb_outnews.setTextSize(18);
					rb_notice.setTextSize(20);
				}
			}
		});
		// Hiding the button leaves page 1 in the adapter; only the skip in onPageSelected keeps
		// swiping from showing it.
		if(getPackageName().contains("com.branoro.connect.out")){
			rb_innews.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_search) {
			Intent intent = new Intent(this, NewsSearchActivity.class);
			// The page index, 0 to 3, becomes the search type, and NewsSearchActivity treats 3 as
			// a notice search.
			intent.putExtra("type", vp_container.getCurrentItem());
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
