/*
 * Shows the internal news list in a pull-to-refresh list that reloads from the top and loads more
 * from the bottom. onCreateView binds the views, sets up the refresh, click and scroll helpers,
 * and loads page 1. Each load runs the list request on an IO thread, hands the result on the main
 * thread to the data or error consumer, and registers the subscription through addDisposable. The
 * helpers reach the page counter, adapter and views through package-private fields.
 */
package com.branoro.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.news.R;
import com.branoro.news.adapter.InNewsAdapter;
import com.branoro.news.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InNewsFragment extends BaseFragment {
	@BindView(R.id.lv_innews)
	PullToRefreshListView lv_innews;
	@BindView(R.id.empty_layout)
	View empty_layout;
	@BindView(R.id.empty_tv)
	TextView empty_tv;
	int pageSize = 10;
	/**
	 * The refresh listener resets this to 1 or advances it before loadData runs, and the error
	 * consumer steps it back after a failed pull-up.
	 */
	int page = 1;
	CommonApplication application;
	ApiClient apiManager;
	InNewsAdapter adapter;
	@BindString(R.string.no_data)
	String no_data;
	@BindString(R.string.innews_fdId)
	String innews_fdId;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_innews, container, false);
		ButterKnife.bind(this, view);
		apiManager = ApiClient.getInstance(mContext);
		application = (CommonApplication) mContext.getApplicationContext();
		empty_tv.setText(no_data);
		lv_innews.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new InNewsAdapter(mContext);
		lv_innews.setAdapter(adapter);
		lv_innews.setPullToRefreshOverScrollEnabled(false);
		lv_innews.setOnRefreshListener(new InNewsRefreshListener(this));
		lv_innews.setOnItemClickListener(new InNewsItemClickListener(this));
		lv_innews.setOnScrollListener(new InNewsScrollListener(this));
		loadData(false);
		return view;
	}
	/**
	 * The request uses the current page and pageSize of 10; append true adds the fetched rows,
	 * false replaces them.
	 */
	void loadData(final boolean append) {
		Disposable disposable = apiManager.getNewsRestClient().getNewsResult("mip.news.innernewslist", innews_fdId, page,  pageSize)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new InNewsDataConsumer(this, append), new InNewsErrorConsumer(this));
		addDisposable(disposable);
	}
}
