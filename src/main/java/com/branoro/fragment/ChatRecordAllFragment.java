/*
 * Shows a session's roaming chat history one page of 15 messages at a time, with first, previous,
 * next and last buttons and a current/total page label. On first visibility it fetches up to 500
 * messages, stores them reversed and filtered in messages, and opens the last page. After that,
 * paging only moves offset, the number of messages skipped from the list's end, and showPage
 * slices the cached list. showMessages decides which buttons are enabled and hands the slice to
 * the adapter. A timer refreshes image items every five seconds until the fragment is destroyed.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.meicloud.util.AppContextProvider;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.ChatAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.holder.ChatMessageActions;
import com.branoro.adapter.payload.ChatPayLoad;
import com.branoro.bean.ContactBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.QueryRoamingMessageCountWithUidResult;
import com.branoro.widget.drawable.ChatBackgroundDrawable;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.reactivestreams.Subscription;

public class ChatRecordAllFragment extends ChatRecordBaseFragment {
	/**
	 * Message action handler built in initViews and given to the adapter; onStop uses it to stop
	 * audio playback.
	 */
	private ChatMessageActions holder;

	@BindView(com.branoro.connect.R.id.recycle_view)
	RecyclerView mRecyclerView;
	@BindView(com.branoro.connect.R.id.first_page)
	ImageButton  firstPage;
	@BindView(com.branoro.connect.R.id.last_page)
	ImageButton  lastPage;
	@BindView(com.branoro.connect.R.id.next_page)
	ImageButton  nextPage;
	@BindView(com.branoro.connect.R.id.previous_page)
	ImageButton  previousPage;
	@BindView(com.branoro.connect.R.id.page_number)
	TextView     pageNumber;
	@BindView(com.branoro.R.id.empty_layout)
	View         emptyLayout;

	/**
	 * Messages per page. showPage slices one more than this so showMessages can tell whether an
	 * older page exists.
	 */
	private int pageSize = 15;
	/** 总数量 */
	private int totalCount;
	/** 总页数 = ceil(总数量 / 每页数量) */
	private int pageCount;
	/** 当前页数 */
	private int currentPage;
	/** 偏移量 */
	private int  offset   = 0;

	/**
	 * Result of the last loadMessages call, filtered and in the order pages are cut from; the last
	 * page is its tail.
	 */
	private List<IMMessage> messages;

	/**
	 * Drives ImageProcessTask; created in initViews and cancelled in onDestroy.
	 */
	private Timer             timer;

	/**
	 * Passes the session id and name as arguments, which the base class reads in initArguments.
	 */
	public static ChatRecordAllFragment newInstance(String sid, String name) {
		ChatRecordAllFragment fragment = new ChatRecordAllFragment();

		Bundle bundle = new Bundle();
		bundle.putString(ARG_SID, sid);
		bundle.putString(ARG_NAME, name);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return com.branoro.connect.R.layout.fragment_chat_record_all;
	}
	ChatAdapter adapter;
	ContactBean contact;

	/**
	 * Runs from the base onViewCreated before view binding and initViews, so the adapter and
	 * contact exist by the time initViews uses them.
	 */
	@Override
	protected void initArguments() {
		super.initArguments();
		adapter = new ChatAdapter(getContext());
		adapter.speakerMode = true;
		adapter.setSId(sid);
		contact = ContactBean.getInstance(getContext());
	}
	@Override
	protected void initViews() {
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(manager);
		// Built from the adapter's ids after setSId in initArguments; the cast throws if the
		// activity is not a BaseActivity.
		holder = new ChatMessageActions((BaseActivity) getActivity(), adapter.getToId(),adapter.getSId(), true);
		adapter.setMessageHelper(holder);
		adapter.layoutManager = manager;
		final RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
		animator.setAddDuration(50);
		animator.setRemoveDuration(50);
		animator.setMoveDuration(50);
		animator.setChangeDuration(50);
		// A saved background for this session, if any, is drawn behind the list; setBackground
		// exists only from API 16, so older devices use setBackgroundDrawable.
		final String background = AppContextProvider.getChatBackground(sid, sessionName);
		if (!TextUtils.isEmpty(background)) {
			Drawable drawable = new ChatBackgroundDrawable(background);
			if (Build.VERSION.SDK_INT >= 16) {
				mRecyclerView.setBackground(drawable);
			} else {
				mRecyclerView.setBackgroundDrawable(drawable);
			}
		}
		// The chat adapter is wrapped so the list ends with a placeholder footer.
		FooterAdapter footerAdapter = new FooterAdapter(com.branoro.connect.R.layout.view_placeholder_footer, adapter);

		mRecyclerView.setAdapter(footerAdapter);
		// Every paging button starts disabled; showMessages enables them once a page is shown.
		firstPage.setEnabled(false);
		firstPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goFirstPage();
			}
		});
		previousPage.setEnabled(false);
		previousPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goPreviousPage();
			}
		});
		lastPage.setEnabled(false);
		lastPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goLastPage();
			}
		});
		nextPage.setEnabled(false);
		nextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goNextPage();
			}
		});
		// First run after 5 s, then every 5 s, on the timer's own thread; ImageProcessTask
		// switches to the UI thread itself.
		timer = new Timer();
		timer.schedule(new ImageProcessTask(getActivity(),adapter),5*1000,5*1000);
	}

	/**
	 * Stops any playing voice message when the fragment stops and redraws every item; any
	 * exception here is only printed.
	 */
	@Override public void onStop() {
		super.onStop();
		try {
			if (holder != null) {
				MLog.i("audioGGG chatRecordAllFragment onStop");
				holder.stopAudioIfPlaying();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once by the base class when the fragment is both resumed and visible; starts the
	 * fetch with a null cursor.
	 */
	@Override
	protected void onFirstVisible() {
		super.onFirstVisible();

		loadMessages(null);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Shows the oldest page; showPage computes its offset from pageCount.
	 */
	void goFirstPage() {
		currentPage = 1;
		updatePageNumber();
		showPage(PageDirection.First);
	}

	/**
	 * Moves the window 15 messages further from the list's end. With 40 messages, the last page at
	 * offset 0 shows [25, 40); after this step, offset 15 gives [10, 25).
	 */
	void goPreviousPage() {
		currentPage--;
		updatePageNumber();
		offset += pageSize;
		showPage(PageDirection.Previous);
	}

	/**
	 * Moves the window back toward the list's end. Once offset reaches 0 the request becomes
	 * goLastPage, which also resets currentPage to pageCount.
	 */
	void goNextPage() {
		currentPage++;
		updatePageNumber();
		offset = Math.max(0, offset - pageSize);
		if (offset == 0) {
			goLastPage();
		} else {
			showPage(PageDirection.Next);
		}
	}

	/**
	 * Shows the page at the end of the list, which is also the page loadMessages opens with.
	 */
	void goLastPage() {
		currentPage = pageCount;
		updatePageNumber();
		offset = 0;
		showPage(PageDirection.Last);
	}

	/**
	 * Fetches only the server's message count, sets the page fields from it, then calls
	 * loadMessages. That call's own result overwrites totalCount and pageCount with the size of
	 * the fetched list.
	 */
	void loadTotalCount() {
		String originalSid = MIMClient.getManager(SidManager.class).getOriginalSid(sid);
		String crossDomainAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);
		contact.getRxRestClient().queryRoamingMessageCountWithUid(
				chatType == 1 ? MapSDK.getUid() : null,
				getString(com.branoro.wrap.R.string.base_appkey),
				originalSid,
				String.valueOf(chatType),
				null,
				null,
				crossDomainAppkey)
				.subscribeOn(Schedulers.io())
				.doOnSubscribe(new Consumer<Subscription>() {
					// Shows the loading indicator on subscription. The later
					// subscribeOn(mainThread) makes this callback run on the main thread, while
					// the first subscribeOn keeps the request itself on the io scheduler.
					@Override
					public void accept(Subscription subscription) throws Exception {
						((McBaseActivity)getActivity()).showLoading();
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action() {
					// Hides the indicator after success or error alike.
					@Override public void run() throws Exception {
						((McBaseActivity)getActivity()).hideLoading();
					}
				})
				.subscribe(new Consumer()
						{
							@Override public void accept(Object o) throws Exception {
								onCountResult((BaseImResult)o);

							}

							// With a count of 40 and pageSize 15, pageCount and currentPage both
							// become ceil(40 / 15) = 3. A null result is ignored; a failed one
							// shows code:msg in a toast.
							public void onCountResult(BaseImResult<QueryRoamingMessageCountWithUidResult> result) throws Exception {
								if(result!=null){
									if(result.isSuccess()){
										totalCount = result.getData().getCount();
										currentPage = pageCount = (int) Math.ceil(totalCount * 1.0 / pageSize);
										loadMessages(null);

									}else{
										ToastBean.getInstance().showToast(result.getCode()+":"+result.getMsg());
									}
								}
							}
						}, new Consumer()
						{
							@Override public void accept(Object o) throws Exception {
								onError((Throwable )o);

							}

							// Any error, whatever its cause, shows the timeout message.
							public void onError(Throwable throwable) throws Exception {
								ToastBean.getInstance().showToast(com.branoro.connect.R.string.mc_timeout);
							}
						});

	}

	/**
	 * Requests up to 500 roaming messages starting at cursor, passing the user id only for group
	 * chats (chatType 1), and rebuilds paging from the result.
	 */
	public void loadMessages(String cursor) {

		final String originalSid = MIMClient.getManager(SidManager.class).getOriginalSid(sid);
		final String crossDomainAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);
		contact.getRxRestClient().queryRoamingMessagesWithUid(
				chatType == 1 ? MapSDK.getUid() : null,
				getString(com.branoro.wrap.R.string.base_appkey),
				originalSid,
				String.valueOf(chatType),
				cursor,
				null,
				null,
				500,
				crossDomainAppkey)
				.subscribeOn(Schedulers.io())
				.doOnSubscribe(new Consumer<Subscription>() {
					// Same threading as in loadTotalCount: the indicator is shown on the main
					// thread and the request runs on io.
					@Override
					public void accept(Subscription subscription) throws Exception {
						((McBaseActivity)getActivity()).showLoading();
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.map(new Function<BaseImResult<List<IMMessage>>, BaseImResult<List<IMMessage>>>() {
					// Runs before observeOn, so on the io thread. Walks the server list from its
					// end to build a reversed copy that leaves out normal notifications,
					// remote-control messages and any message isDeleted reports. Every message,
					// kept or not, gets its timestamp set from getMillisTimestamp. A null, failed
					// or data-less result passes through unchanged.
					@Override public BaseImResult<List<IMMessage>> apply(BaseImResult<List<IMMessage>> result) throws Exception {
						if(result!=null&&result.isSuccess()&&result.getData()!=null){
							List<IMMessage> tmps = new ArrayList<>();
							for(int i = result.getData().size() - 1; i >= 0; i--)
							{
								IMMessage message = result.getData().get(i);
								if (message.getMessageType() != MessageType.MESSAGE_NOTIFICATION_NORMAL && message.getMessageType() != MessageType.MESSAGE_REMOTE_CONTROL && !isDeleted(message))
								{
									tmps.add(message);
								}
								message.setTimestamp(message.getMillisTimestamp());
							}
							result.setData(tmps);
						}
						return result;
					}

				})
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action() {
					// Hides the indicator when the request ends. The bindUntilEvent below disposes
					// the subscription when the view is destroyed, so no result reaches the
					// unbound views.
					@Override public void run() throws Exception {
						((McBaseActivity)getActivity()).hideLoading();
					}
				})
				.compose(this.<BaseImResult<List<IMMessage>>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
					.subscribe(new Consumer()
						{
							@Override public void accept(Object o) throws Exception {
								onMessagesResult((BaseImResult)o);

							}

							// Replaces the cached list and starts from its last page. With 40 kept
							// messages, pageCount = ceil(40 / 15) = 3 and the label reads 3/3;
							// with none, goLastPage ends in the empty state.
							public void onMessagesResult(BaseImResult<List<IMMessage>> result) throws Exception {
								if(result!=null){
									if(result.isSuccess()){
										messages = result.getData();
										totalCount = messages.size();
										pageCount = (int) Math.ceil(totalCount * 1.0 / pageSize);
										currentPage = pageCount;
										goLastPage();
									}else{
										ToastBean.getInstance().showToast(result.getCode()+":"+result.getMsg());
									}
								}
							}
						}, new Consumer()
						{
							@Override public void accept(Object o) throws Exception {
								onMessagesError((Throwable )o);

							}

							// Logs the error and shows its message as a toast.
							public void onMessagesError(Throwable throwable) throws Exception {
								MLog.e(throwable);
								ToastBean.getInstance().showToast(throwable.getMessage());
							}
						});


	}

	/**
	 * Cuts pageSize + 1 messages ending offset messages before the end of the list; the extra
	 * leading item only tells showMessages that older messages exist. With 40 messages and offset
	 * 0, i = 40 and j = 40 - 1 - 15 = 24, so the slice is [24, 40), 16 items.
	 */
	void showPage(PageDirection direction) {
		try {
			// Skips every page from the newest end except the oldest one. For example, with 40
			// messages (3 - 1) * 15 = 30, so the slice is [0, 10).
			if (direction == PageDirection.First)
				offset = Math.max(pageCount - 1, 0) * pageSize;

			// Both bounds are clamped at 0, so an offset past the start yields an empty slice
			// instead of a negative index.
			int i = Math.max(totalCount - offset, 0);
			int j = Math.max(i - 1 - pageSize, 0);

			List<IMMessage> list = messages.subList(j, i);
			// Only a last-page request can show the empty state, which happens when there are no
			// messages at all. Any exception, such as messages still being null before a load
			// returns, is only logged.
			if (direction == PageDirection.Last && (list == null || list.isEmpty()))
				showEmptyState();
			else {
				IMMessage.serial(list);
				showMessages(list, direction);
			}
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	/**
	 * Hides the list and the row holding the paging controls, and shows the empty layout instead.
	 */
	void showEmptyState() {

		emptyLayout.setVisibility(View.VISIBLE);
		mRecyclerView.setVisibility(View.GONE);
		((View)pageNumber.getParent()).setVisibility(View.GONE);

	}

	/**
	 * Which button asked for the page; showPage and showMessages use it to pick the offset and the
	 * button states.
	 */
	enum PageDirection {
		First,
		Previous,
		Next,
		Last
	}

	/**
	 * Sets the four buttons for the page and hands the page to the adapter; a null list disables
	 * all four. When a slice holds more than pageSize items, its first item is the extra one from
	 * showPage and is dropped, so the adapter gets at most pageSize.
	 */
	void showMessages(List<IMMessage> messages, PageDirection direction) {
		if (messages == null) {
			firstPage.setEnabled(false);
			previousPage.setEnabled(false);
			lastPage.setEnabled(false);
			nextPage.setEnabled(false);
		} else {
			switch (direction) {
				// Oldest page: showPage's First offset leaves at most pageSize items, so nothing
				// is dropped and only last and next are enabled.
				case First:
					firstPage.setEnabled(false);
					previousPage.setEnabled(false);
					lastPage.setEnabled(true);
					nextPage.setEnabled(true);
					break;
				case Previous:
					lastPage.setEnabled(true);
					nextPage.setEnabled(true);
					if (messages.size() > pageSize) {
						firstPage.setEnabled(true);
						previousPage.setEnabled(true);
						messages = messages.subList(1, messages.size());
					} else {
						firstPage.setEnabled(false);
						previousPage.setEnabled(false);
					}
					break;
				// First and previous stay enabled here, and the size check alone decides last and
				// next.
				case Next:
					firstPage.setEnabled(true);
					previousPage.setEnabled(true);
					if (messages.size() > pageSize) {
						lastPage.setEnabled(true);
						nextPage.setEnabled(true);
						messages = messages.subList(1, messages.size());
					} else {
						lastPage.setEnabled(false);
						nextPage.setEnabled(false);
					}
					break;
				// Last page: last and next are turned off, and an extra item enables first and
				// previous. With 40 messages the 16-item slice loses its first item, so 15 are
				// shown.
				default:
					lastPage.setEnabled(false);
					nextPage.setEnabled(false);
					if (messages.size() > pageSize) {
						firstPage.setEnabled(true);
						previousPage.setEnabled(true);
						messages = messages.subList(1, messages.size());
					} else {
						firstPage.setEnabled(false);
						previousPage.setEnabled(false);
					}
					break;
			}

			adapter.setMessages(messages);
			// Scrolls to the final item of the page.
			mRecyclerView.scrollToPosition(messages.size()-1);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(com.branoro.connect.R.menu.chat_record_all, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Search opens SearchActivity for this session; other items, such as the edit action, go to
	 * the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == com.branoro.wrap.R.id.action_search) {
			SearchActivity.start(getActivity(), sid, 0, null);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a label like 3/3 where only the current page number is colored;
	 * SPAN_INCLUSIVE_EXCLUSIVE keeps the appended /3 outside the span.
	 */
	private void updatePageNumber() {
		SpannableStringBuilder builder = new SpannableStringBuilder(String.valueOf(currentPage));
		builder.setSpan(new ForegroundColorSpan(0xff3da5fe), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		pageNumber.setText(builder);
		pageNumber.append("/" + pageCount);
	}
	/**
	 * Static, so it holds only the activity and adapter given to it, not the fragment. Each run
	 * happens on the Timer thread. When the app is not locked and the adapter has items, it posts
	 * a rebind of every item with the IMAGE_PROCESS payload to the UI thread, where adapter
	 * updates must happen.
	 */
	private static class ImageProcessTask extends TimerTask {
		private Activity     activity;
		private ChatAdapter adapter;
		public ImageProcessTask(Activity activity, ChatAdapter adapter) {
			this.activity = activity;
			this.adapter = adapter;
		}

		@Override
		public void run() {
			if(!ConnectApplication.getInstance().isLock() && adapter.getItemCount() > 0 ){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyItemRangeChanged(0,adapter.getItemCount(),ChatPayLoad.IMAGE_PROCESS);
					}
				});
			}
		}
	}
}
