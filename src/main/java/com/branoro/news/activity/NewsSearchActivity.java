/*
 * Searches news or notices by keyword and shows paged results in a pull-to-refresh list. Enter on
 * the search box or a pull down loads page 1, and a pull up loads the next page. Each path calls
 * getDate, which picks the request by type, runs it off the main thread and hands the list to
 * refreshUi on the main thread. The text and pageNo fields are shared between these callbacks, so
 * each entry point reads the box into text before calling getDate. Tapping a result opens
 * DetailActivity.
 */
package com.branoro.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.content.Intent;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.adapter.SearchAdapter;
import com.branoro.news.network.ApiClient;
import com.branoro.news.rest.NewsRestClient;
import com.branoro.news.rest.result.SearchResult;
import com.branoro.news.widget.DrawableEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NewsSearchActivity extends BaseActivity {
	@BindView(R.id.search_et)
	DrawableEditText search_et;
	/** 下拉刷新控件 */
	@BindView(R.id.lv_search)
	PullToRefreshListView lv_search;
	@BindView(R.id.delete_ib)
	ImageButton delete_ib;
	@BindString(R.string.message1)
	String message1;
	@BindString(R.string.message2)
	String message2;

	SearchAdapter adapter;
	/** 搜索关键字 */
	String text;
	int type;
	/** 请求页数 */
	int pageNo = 1;
	/** 每页请求数据 */
	int rowSize = 5;
	ApiClient newsBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ButterKnife.bind(this);
		getCustomActionBar().setTitle(R.string.news_search);
		adapter = new SearchAdapter(this);
		newsBean = ApiClient.getInstance(this);
		// type is the page index sent by NewsMainActivity. A value of 3 means a notice search; any
		// other value, including -1 when the extra is absent, goes to the news search with that
		// type.
		type = getIntent().getIntExtra("type", -1);
		search_et.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Returning false lets the box still handle the key normally. Blank text sends no
				// request.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					text = search_et.getText().toString().trim();
					if (!TextUtils.isEmpty(text)) {
						getDate(false);
					}
				}
				return false;
			}
		});
		delete_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_et.setText("");
			}
		});
		lv_search.setAdapter(adapter);
		// BOTH enables a pull down, which reloads page 1, and a pull up, which loads the next
		// page.
		lv_search.setMode(PullToRefreshBase.Mode.BOTH);
		lv_search.setPullToRefreshOverScrollEnabled(false);
		// 下拉刷新时,刷新里面的数据,下来就是最初的5条数据,并将页数设置为1
		lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				text = search_et.getText().toString().trim();
				// With no keyword, the refresh indicator ends at once and message1 is shown, so
				// the list never stays in its refreshing state.
				if (TextUtils.isEmpty(text)) {
					hideUi();
					Toast.makeText(NewsSearchActivity.this, message1, Toast.LENGTH_SHORT).show();
				} else {
					getDate(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				text = search_et.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					hideUi();
					Toast.makeText(NewsSearchActivity.this, message1, Toast.LENGTH_SHORT).show();
				} else {
					getDate(true);
				}
			}
		});

		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchResult item = (SearchResult) parent.getItemAtPosition(position);
				if (item != null) {
					Intent intent = new Intent(NewsSearchActivity.this, DetailActivity.class);
					intent.putExtra("fdID", item.fdId);
					// flag "1" marks a notice and "0" a news item for DetailActivity, matching the
					// type 3 split in getDate.
					intent.putExtra("flag", type == 3 ? "1" : "0");
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 请求服务器,返回列表数据
	 * @param loadmore true为加载下一页,false为重新加载第一页
	 */
	void getDate(final boolean loadmore) {
		// 加载中...
		showLoading();
		// Example: after a fresh search and two pull ups, pageNo goes 1, 2, 3, so the third
		// request asks for page 3 with rowSize 5 per page.
		if (loadmore) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		NewsRestClient newsRestClient = newsBean.getNewsRestClient();
		// Type 3 calls the notice search, which takes no type. Every other type goes to the news
		// search, with type passed along.
		addDisposable((type == 3 ? newsRestClient
				.getNoticeSearchResult("mip.news.appBulletinSearch", text, pageNo, rowSize) : newsRestClient
				.getNewsSearchResult("mip.news.appCulSearch", type, text, pageNo, rowSize))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<SearchResult>>() {
					@Override
					public void accept(List<SearchResult> list) throws Exception {
						hideLoading();
						refreshUi(list, loadmore);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// On failure the loading and pull indicators end, but the list keeps its
						// old rows.
						hideLoading();
						hideUi();
					}
				}));
	}

	/**
	 * 刷新界面数据
	 */
	void refreshUi(List<SearchResult> result, boolean loadmore) {
		// A null or empty list leaves the shown rows unchanged and shows message2. A non-empty
		// list replaces the rows on a reload and appends them on a load-more.
		if (result != null && result.size() > 0) {
			if (loadmore) {
				adapter.addData(result);
			} else {
				adapter.setData(result);
			}
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, message2, Toast.LENGTH_SHORT).show();
		}
		// Runs on both branches, so the pull indicator always ends.
		lv_search.onRefreshComplete();
	}

	/**
	 * 结束刷新状态
	 */
	void hideUi() {
		lv_search.onRefreshComplete();
	}

	@OnClick(R.id.cancel_bt)
	void clickCancel(){
		finish();
	}

}
