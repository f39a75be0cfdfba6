/*
 * Shows the notice list in a pull-to-refresh list that reloads from the top and loads more from
 * the bottom. onCreateView binds the views, sets up the refresh and click helpers, and loads page
 * 1. Each load runs the notice request on an IO thread, hands the result on the main thread to the
 * data or error consumer, and registers the subscription through addDisposable. The helpers reach
 * the page counter, adapter and views through package-private fields.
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
import com.branoro.news.adapter.NoticeAdapter;
import com.branoro.news.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NoticeFragment extends BaseFragment {
	@BindView(R.id.lv_notice)
	PullToRefreshListView lv_notice;
	@BindView(R.id.empty_layout)
	View empty_layout;
	@BindView(R.id.empty_tv)
	TextView empty_tv;
	int pageSize = 10;
	/**
	 * The refresh helper resets or advances this before loadData runs; each request asks for
	 * pageSize rows of this page.
	 */
	int page = 1;
	CommonApplication application;
	ApiClient apiManager;
	NoticeAdapter adapter;
	@BindString(R.string.no_notice)
	String no_notice;
	@BindString(R.string.notice_fdId)
	String notice_fdId;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_notice, container, false);
		ButterKnife.bind(this, view);
		apiManager = ApiClient.getInstance(mContext);
		adapter = new NoticeAdapter(mContext);
		application = (CommonApplication) mContext.getApplicationContext();
		lv_notice.setMode(PullToRefreshBase.Mode.BOTH);
		lv_notice.setAdapter(adapter);
		lv_notice.setPullToRefreshOverScrollEnabled(false);
		lv_notice.setOnRefreshListener(new NoticeRefreshListener(this));
		lv_notice.setOnItemClickListener(new NoticeItemClickListener(this));
		loadData(false);
		return view;
	}
	/**
	 * append true adds the fetched notices after the current rows; false replaces them.
	 */
	void loadData(final boolean append) {
		Disposable disposable = apiManager.getNewsRestClient().getNoticeResult("mip.news.noticelist", "sysPortalInterfaceDataService",  notice_fdId, page, pageSize)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new NoticeDataConsumer(this, append), new NoticeErrorConsumer(this));
		addDisposable(disposable);
	}
}
