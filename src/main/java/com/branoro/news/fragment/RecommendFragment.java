/*
 * Shows the recommended list under an image banner that is added as a list header. onCreateView
 * sets up the pull-to-refresh list, starts two requests (the recommend list and the banner items),
 * and schedules an auto-scroll task on a Timer. A recommend load shows a loading view, which an
 * action hides when the stream ends; banner data reaches renderBanner, which rebuilds the header.
 * onDestroy stops the banner, the task and the timer.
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
import com.branoro.news.adapter.RecommendAdapter;
import com.branoro.news.network.ApiClient;
import com.branoro.news.rest.result.RecommendResult;
import com.branoro.news.widget.MyViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment {

	
	@BindView(R.id.lv_recommend)
	PullToRefreshListView lv_recommend;
	@BindView(R.id.empty_layout)
	View empty_layout;
	@BindView(R.id.empty_tv)
	TextView empty_tv;
	/**
	 * Used only by loadPages, so 4 banner items are requested per call; recommend loads ask for
	 * 10. Both requests share page.
	 */
	int pageSize = 4;
	int page = 1;
	
	List<String> imageUrls = null;
	List<String>  titles = null;
	
	RecommendAdapter adapter;
	/**
	 * The header currently on the list, kept so renderBanner can remove it before adding a new
	 * one.
	 */
	MyViewPager banner;
	@BindString(R.string.pages_fdId)
	String pages_fdId;
	@BindString(R.string.base_url)
	String base_url;
	CommonApplication application;
	Timer timer;
	TimerTask timerTask;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_recommend, container, false);
		ButterKnife.bind(this, view);
		imageUrls = new ArrayList<>();
		titles = new ArrayList<>();
		application = (CommonApplication) mContext.getApplicationContext();
		adapter = new RecommendAdapter(mContext);
		lv_recommend.setAdapter(adapter);
		lv_recommend.setMode(PullToRefreshBase.Mode.BOTH);
		lv_recommend.setPullToRefreshOverScrollEnabled(false);
		lv_recommend.setOnRefreshListener(new RecommendRefreshListener(this));
		lv_recommend.setOnItemClickListener(new RecommendItemClickListener(this));
		lv_recommend.setOnScrollListener(new RecommendScrollListener(this));
		loadRecommend(false);
		loadPages();
		// Cancels a timer left over from an earlier view creation so that only one auto-scroll
		// task runs. The task's first run is 3000 ms after scheduling, then it repeats every 3000
		// ms.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new RecommendAutoScrollTask(this);
		timer.schedule(timerTask, 3000, 3000);
		return view;
	}

	void loadRecommend(final boolean append) {
		// The loading view shown here is hidden by RecommendHideLoadingAction in doOnTerminate,
		// which runs on both completion and error.
		showLoading();
		Disposable disposable = ApiClient.getInstance(mContext).getNewsRestClient()
				.getRecommendResult("mip.news.appCulMain", page, 10)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new RecommendHideLoadingAction(this))
				.subscribe(new RecommendDataConsumer(this, append), new RecommendErrorConsumer(this));
		addDisposable(disposable);
	}
	/**
	 * 首页栏目数据加载
	 */
	final void loadPages() {
		// Results go to RecommendListConsumer; failures go to a consumer that shows a toast.
		Disposable disposable = ApiClient.getInstance(mContext).getNewsRestClient()
				.getPagesResult("mip.news.head", "kmCulPortalInterfaceDataService", pages_fdId, page, pageSize)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RecommendListConsumer(this), new RecommendErrorToastConsumer(this));
		addDisposable(disposable);
	}
	

	/**
	 * Refills the URL and title lists. A URL containing "http" is used as is; otherwise base_url
	 * is prefixed, so "/a.png" becomes base_url + "/a.png". Each item adds a title, but only items
	 * with a non-null URL add an image, so the two lists can differ in length.
	 */
	void renderBanner(List<RecommendResult> bannerModellist) {
		imageUrls.clear();
		titles.clear();
		for (int i = 0; i < bannerModellist.size(); i++)
        {
			if(bannerModellist.get(i).themeImageUrl != null){
				if(bannerModellist.get(i).themeImageUrl.contains("http")){
					imageUrls.add(bannerModellist.get(i).themeImageUrl);
				}else{
					imageUrls.add(base_url+bannerModellist.get(i).themeImageUrl);
				}
				
			}
            titles.add(bannerModellist.get(i).title);
        }
		// When the fragment is detached, the lists are still refilled but no header is built.
		if (mActivity == null)
			return;
		if (banner != null) {
			// Removing the old header first keeps a single banner above the list after repeated
			// loads.
			lv_recommend.getRefreshableView().removeHeaderView(banner);
		}
		banner = new MyViewPager(mContext);
		banner.setOnImageClickListener(imageUrls, titles, new RecommendImageClickListener(this, bannerModellist),true);
		lv_recommend.getRefreshableView().addHeaderView(banner);
	}
	@Override
	public void onDestroy() {
		// Each of banner, task and timer is released and then set to null before the base class
		// teardown runs.
		if(banner!=null){
			banner.destory();
			banner = null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		application = null;
		super.onDestroy();
	}
}
