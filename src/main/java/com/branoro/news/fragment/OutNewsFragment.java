/*
 * Shows the external news list in a pull-to-refresh list that reloads from the top and loads more
 * from the bottom. onCreateView binds the views, sets the empty text, sets up the refresh, click
 * and scroll helpers, and loads page 1. Each load runs the list request on an IO thread, hands the
 * result on the main thread to the data or error consumer, and registers the subscription through
 * addDisposable. The helpers reach the page counter, adapter and views through package-private
 * fields.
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
import com.branoro.news.adapter.OutNewsAdapter;
import com.branoro.news.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OutNewsFragment extends BaseFragment {
	@BindView(R.id.lv_outnews)
	PullToRefreshListView lv_outnews;
	@BindView(R.id.empty_layout)
	View empty_layout;
	@BindView(R.id.empty_tv)
	TextView empty_tv;
	int pageSize = 10;
	/**
	 * The refresh helper resets or advances this before loadData runs.
	 */
	int page = 1;
	CommonApplication application;
	ApiClient apiManager;
	OutNewsAdapter adapter;
	@BindString(R.string.no_data)
	String no_data;
	@BindString(R.string.outnews_fdId)
	String outnews_fdId;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_outnews, container, false);
		ButterKnife.bind(this, view);
		apiManager = ApiClient.getInstance(mContext);
		application = (CommonApplication) mContext.getApplicationContext();
		empty_tv.setText(no_data);
		lv_outnews.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new OutNewsAdapter(mContext);
		lv_outnews.setAdapter(adapter);
		lv_outnews.setPullToRefreshOverScrollEnabled(false);
		lv_outnews.setOnRefreshListener(new OutNewsRefreshListener(this));
		lv_outnews.setOnItemClickListener(new OutNewsItemClickListener(this));
		lv_outnews.setOnScrollListener(new OutNewsScrollListener(this));
		loadData(false);
		return view;
	}
	/**
	 * The same list method as the internal news fragment is called; only the id string read from
	 * resources differs. append true adds rows, false replaces them.
	 */
	void loadData(final boolean append) {

		Disposable disposable = apiManager.getNewsRestClient().getNewsResult("mip.news.innernewslist", outnews_fdId, page, pageSize)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new OutNewsDataConsumer(this, append), new OutNewsErrorConsumer(this));
		addDisposable(disposable);
	}
}
