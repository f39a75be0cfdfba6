/*
 * Base for the chat record pages. It inflates the subclass layout, then reads the session id, name
 * and chat type from the arguments, binds the views and calls initViews. Loading is lazy:
 * onFirstVisible is called once, when the fragment is both resumed and marked visible, whichever
 * happens second. It also owns the action bar's edit mode, toggled by the edit menu item, which
 * swaps the back button for a select-all check box. It further provides isDeleted and a scroll
 * listener with top, bottom and direction hooks.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branoro.R;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;

public abstract class ChatRecordBaseFragment extends McBaseFragment
{
	public static final String ARG_SID = "sid";
	public static final String ARG_NAME = "name";

	protected String sid;
	protected String subtitle;
	protected View actionBar;
	protected View backView;
	protected TextView	actionEdit;
	protected CheckBox selectAllBox;
	protected String sessionName;

	/**
	 * When true, the action bar shows the select-all box instead of the back button.
	 */
	protected boolean editMode = false;
	/**
	 * Set once onResume runs; together with userVisible it gates onFirstVisible.
	 */
	protected boolean resumed = false;
	/**
	 * Set by onFirstVisible so the first load happens only once.
	 */
	protected boolean loaded = false;
	protected boolean autoLoad = true;
	/**
	 * 是否可复用View
	 * @return false
	 */
	protected boolean shouldReuseView() {
		return false;
	}

	/** 会话类型：0 单聊，1 群聊，2 服务号 */
	protected int chatType = 0;
	protected SidManager sidManager;
	protected MessageManager messageManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(!(getActivity() instanceof McBaseActivity))
			throw new IllegalArgumentException("activity must extends ChatRecordActivity");

		// Needs a ChatRecordActivity whose action bar has a custom view; the back view and
		// select-all box come from it.
		actionBar = ((ChatRecordActivity)getActivity()).getSupportActionBar().getCustomView();
		backView = actionBar.findViewById(R.id.actionbar_back);
		selectAllBox = createSelectAllBox(actionBar);

		// shouldReuseView returns false here, so unless a subclass overrides it a fresh layout is
		// inflated each time. When the view is reused, it is first detached from its old parent,
		// because a view that still has a parent cannot be added to another.
		if (shouldReuseView() && contentView != null) {
			ViewGroup parent = (ViewGroup)contentView.getParent();
			if (parent != null)
				parent.removeView(contentView);
		} else {
			contentView = inflater.inflate(getLayoutId(), container, false);
		}

		return contentView;
	}
	protected View contentView;
	private Unbinder unbinder;

	/**
	 * Arguments are read before binding, and binding happens before initViews, which relies on the
	 * bound fields.
	 */
	@CallSuper
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initArguments();

		unbinder = ButterKnife.bind(this, view);

		initViews();
	}

	/**
	 * Clears the bound view fields before the view is destroyed.
	 */
	@Override public void onDestroyView() {
		unbinder.unbind();
		super.onDestroyView();
	}
	@CallSuper
	protected void initArguments() {

		messageManager = MIMClient.getManager(MessageManager.class);
		sidManager = MIMClient.getManager(SidManager.class);
		// Requires arguments set with ARG_SID and ARG_NAME, as the subclass's newInstance does.
		sid = getArguments().getString(ARG_SID);
		// Group chats map to 1 and service accounts to 2; every other type, including single
		// chats, maps to 0.
		switch (sidManager.getType(sid)) {
			case GROUPCHAT:
				chatType = 1;
				break;
			case SERVICE_NO:
				chatType = 2;
				break;
			default:
				chatType = 0;
				break;
		}
		sessionName = getArguments().getString(ARG_NAME);
	}

	protected void initViews() {}

	/**
	 * If the fragment was already marked visible before resuming, the first load starts here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		resumed = true;

		if (userVisible && !loaded)
			onFirstVisible();
	}

	@CallSuper
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		userVisible = isVisibleToUser;

		if (isVisibleToUser && resumed) {
			refreshActionBar();
			if (!loaded)
				onFirstVisible();
		}
	}

	/**
	 * Subclasses start their first load here and must call super so that loaded is set.
	 */
	@CallSuper
	protected void onFirstVisible() {
		loaded = true;
	}

	private boolean userVisible;

	/**
	 * Looks up the edit item each time, since it lives in the activity's action bar; a missing
	 * item is skipped.
	 */
	protected void refreshActionBar() {
		actionEdit = (TextView)actionBar.findViewById(com.branoro.connect.R.id.action_edit);
		if (editMode) {
			backView.setVisibility(View.GONE);
			selectAllBox.setVisibility(View.VISIBLE);
			if (actionEdit != null)
				actionEdit.setText(com.melletix.k9.R.string.cancel);
		} else {
			backView.setVisibility(View.VISIBLE);
			selectAllBox.setVisibility(View.GONE);
			if (actionEdit != null)
				actionEdit.setText(com.branoro.connect.R.string.chat_record_edit);
		}
	}

	/**
	 * Flips edit mode, tells the activity to enable or disable itself for the opposite state, and
	 * redraws the action bar.
	 */
	protected final void toggleEditMode() {
		editMode = !editMode;
		((ChatRecordActivity) getActivity()).setEnable(!editMode);
		refreshActionBar();
	}

	/**
	 * Returns the existing select-all box if the action bar already holds one, so repeated view
	 * creation adds only one. Otherwise it builds a hidden, full-height, text-only check box with
	 * no button drawable and 10 dp padding, colored from the theme's actionbar_text_color or
	 * black, whose label switches between cancel and select-all. The action bar view must be a
	 * RelativeLayout.
	 */
	private static CheckBox createSelectAllBox(View actionBarView) {
		Context context = actionBarView.getContext();
		int padding = ScreenUtil.dip2px(context, 10.0F);

		CheckBox checkBox = (CheckBox) actionBarView.findViewById(com.branoro.wrap.R.id.allSelectButton);
		if (checkBox == null) {
			checkBox = new CheckBox(actionBarView.getContext());
			checkBox.setId(com.branoro.wrap.R.id.allSelectButton);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, -1);
			checkBox.setButtonDrawable(null);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.setText(isChecked ? com.melletix.k9.R.string.cancel : com.branoro.connect.R.string.chat_record_all_select);
				}
			});
			checkBox.setGravity(Gravity.CENTER);
			checkBox.setPadding(padding, padding, padding, padding);
			checkBox.setText(com.branoro.connect.R.string.chat_record_all_select);
			int[] textSize = new int[] {R.attr.actionbar_text_color};
			TypedArray a = actionBarView.getContext().obtainStyledAttributes(textSize);
			int textColor = a.getColor(0, Color.BLACK);
			a.recycle();
			checkBox.setTextColor(textColor);
			checkBox.setLayoutParams(layoutParams);
			checkBox.setVisibility(View.GONE);
			((RelativeLayout) actionBarView).addView(checkBox);
		}

		return checkBox;
	}

	@LayoutRes
	protected abstract int getLayoutId();

	/**
	 * The edit item is always reported handled, but it only toggles when this fragment is marked
	 * visible.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == com.branoro.connect.R.id.action_edit) {
			if (userVisible)
				toggleEditMode();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 判断一个消息是否删除
	 * @param message 消息内容
	 * */
	protected final boolean isDeleted(IMMessage message) {
		// Deleted message ids for a session are stored as one string, each followed by ";". A
		// message counts as deleted when its mid is one of those entries.
		String deleteKey = "delIds_" + message.getSId();
		String deleteIds = ConfigBean.getInstance().get(deleteKey, "", true);

		// Prepending ; lets the first entry match too: the stored m1;m2; becomes ;m1;m2;, which
		// contains ;m1;.
		return (";" + deleteIds).contains(";" + message.getMid() + ";");
	}

	/**
	 * Reports reaching the top before the bottom, so a list too short to scroll only gets
	 * onTopReached. Separately, a negative dy calls the scroll-up hooks and a positive dy the
	 * scroll-down ones. Every hook is empty by default.
	 */
	abstract static class PagingScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (!recyclerView.canScrollVertically(-1)) {
				onTopReached();
			} else if (!recyclerView.canScrollVertically(1)) {
				onBottomReached();
			}

			if (dy < 0) {
				onScrolledUp(dy);
			} else if (dy > 0) {
				onScrolledDown(dy);
			}
		}

		public void onScrolledUp(int direction) {
			onScrollUp();
		}

		public void onScrolledDown(int direction) {
			onScrollDown();
		}

		public void onTopReached() {
		}

		public void onBottomReached() {
		}

		public void onScrollUp() {
		}

		public void onScrollDown() {

		}
	}
}
