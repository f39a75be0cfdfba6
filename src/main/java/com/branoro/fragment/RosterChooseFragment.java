/*
 * Lists the signed-in user's saved contacts so the host ContactChooserActivity can collect picks.
 * In choose mode a tap flips the row's checkbox and adds or removes that uid and appkey in the
 * activity; otherwise a tap sends that one contact back through the activity's setResult. Contacts
 * are read and resolved against OrganizationUserDao on an io thread, with loading shown around the
 * work, then handed to the adapter on the main thread. Each selection helper asks the activity and
 * falls back to null, false or nothing when the fragment sits in another activity.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.ContactChooserAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.Contact;
import com.branoro.model.ContactGroupInfo;
import com.branoro.model.SelectAble;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * Implementing SelectAble lets a caller push a picked item through onSelect, which takes the same
 * toggle path as a row tap.
 */
public class RosterChooseFragment extends McBaseChooserFragment implements SelectAble {

	@BindView(R.id.listView)
	ListView listView;

	@BindView(R.id.empty_layout)
	View empty_layout;

	private ContactChooserAdapter adapter;
	private ContactBean contactBean;



	public static RosterChooseFragment newInstance() {
		return new RosterChooseFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views must be bound here because onViewCreated uses listView and empty_layout straight
		// away.
		View view = inflater.inflate(com.branoro.connect.R.layout.view_common_choose_listview, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initView();
	}

	void initView() {
		contactBean = ContactBean.getInstance(mContext);
		adapter = new ContactChooserAdapter();
		// Checkboxes appear only in choose mode, and rows start checked from the activity's
		// current jid list.
		adapter.setShowCheckBox(isChooseMode());
		adapter.setCheckedUsers(getSelectedJids());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactGroupInfo contactGroupInfo = (ContactGroupInfo) parent.getAdapter().getItem(position);
				// Rows without a resolved contact entry are ignored, since toggleContact reads its
				// uid and appkey.
				if(contactGroupInfo == null || contactGroupInfo.getContactEntry()==null){
					return ;
				}
				toggleContact(contactGroupInfo,view);
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// GlideUtil is paused during any scroll or fling and resumed only at
				// SCROLL_STATE_IDLE.
				if (scrollState == SCROLL_STATE_IDLE) {
					GlideUtil.resume();
				} else {
					GlideUtil.pause();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// Loading starts after the adapter is set, because updateList writes into it.
		loadContacts();
	}

	/**
	 * A row may change when there is no original list, the contact was not in it, or the activity
	 * allows cancelling; for example a contact preselected on entry with getCancelAble false
	 * ignores taps. The checkbox state after toggle decides add or remove, then the activity
	 * refreshes its selection.
	 */
	public void toggleContact(ContactGroupInfo contactGroupInfo,View view){
		if (contactGroupInfo != null) {
			if (isChooseMode()) {
				if (getOriginalJids() == null || !getOriginalJids().contains(UserIdentifierInfo.ConstantPool.obtain(contactGroupInfo.getContactEntry().getUid(), contactGroupInfo.getContactEntry().getAppkey())) || isCancelable()) {
					// view must be the row itself, since the checkbox is looked up inside it.
					CheckBox checkBox = view.findViewById(R.id.checkbox);
					checkBox.toggle();
					if (checkBox.isChecked()) {
						addJid(contactGroupInfo.getContactEntry().getUid(), contactGroupInfo.getContactEntry().getAppkey());
					} else {
						removeJid(contactGroupInfo.getContactEntry().getUid(), contactGroupInfo.getContactEntry().getAppkey());
					}
					refreshSelection();
				}
			} else {
				returnResult(contactGroupInfo.getContactEntry().getUid(), contactGroupInfo.getContactEntry().getAppkey());
			}
		}
	}

	/**
	 * 加载好友列表
	 */
	void loadContacts() {
		// Emits one collection of rows built on Schedulers.io; the Disposable is handed to
		// addDisposable from the base class.
		addDisposable(Flowable.create(new FlowableOnSubscribe<Collection<ContactGroupInfo>>() {
			@Override
			public void subscribe(FlowableEmitter<Collection<ContactGroupInfo>> e) throws Exception {
				Collection<ContactGroupInfo> contactObjectsList = new ArrayList<>();
				List<Contact> contacts = contactBean.getAllContact(MapSDK.getUid());
				if (contacts != null && contacts.size() > 0) {
					for (Contact contact : contacts) {
						ContactGroupInfo contactGroupInfo=new ContactGroupInfo();
						contactGroupInfo.setGroupName("常用联系人");
						// Each row carries the same group label and the size of the raw contact
						// list, so with 5 contacts of which 2 don't resolve, 3 rows are added,
						// each with count 5.
						contactGroupInfo.setGroupCount(contacts.size());
						contactGroupInfo.setContactEntry(OrganizationUserDao.getInstance().searchUserByUid(contact.getfUid(),contact.getAppKey()));
						// Contacts that OrganizationUserDao can't find by uid and appkey are
						// dropped.
						if(contactGroupInfo.getContactEntry()==null){
							continue;
						}
						contactObjectsList.add(contactGroupInfo);
					}
				}
				// An empty collection is still emitted so updateList can show the empty view.
				e.onNext(contactObjectsList);
				e.onComplete();
			}
		}, BackpressureStrategy.LATEST)
				.subscribeOn(Schedulers.io())
				.subscribeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Consumer<Subscription>() {
					@Override
					public void accept(Subscription subscription) throws Exception {
						// showLoading runs when the subscription starts, before the io work.
						showLoading();
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action() {
					@Override
					public void run() throws Exception {
						// doOnTerminate runs on both completion and error, so loading is hidden
						// either way.
						hideLoading();
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Collection<ContactGroupInfo>>() {
					@Override
					public void accept(Collection<ContactGroupInfo> contacts) throws Exception {
						updateList(contacts);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Failures are only logged; the list keeps whatever it showed before.
						MLog.e(throwable);
					}
				}));
	}


	void updateList(Collection<ContactGroupInfo> contacts) {
		adapter.setData(contacts);
		adapter.notifyDataSetChanged();
		// An empty result, such as no saved contacts, shows empty_layout; one or more rows hide
		// it.
		if (adapter.getCount() <= 0) {
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onSelect(Object data, View view) {
		ContactGroupInfo contactGroupInfo = (ContactGroupInfo) data;
		toggleContact(contactGroupInfo,view);
	}

	@Override
	public void refreshData() {
		adapter.notifyDataSetChanged();
	}


	private void addJid(String uid, String appkey) {
		if (getActivity() instanceof ContactChooserActivity) {
			((ContactChooserActivity) getActivity()).addJid(uid, appkey);
		}
	}

	private void removeJid(String uid, String appkey) {
		if (getActivity() instanceof ContactChooserActivity) {
			((ContactChooserActivity) getActivity()).removeJid(uid, appkey);
		}
	}

	/**
	 * Returns null outside ContactChooserActivity, and initView passes that straight to the
	 * adapter.
	 */
	private List<UserIdentifierInfo> getSelectedJids() {
		if (getActivity() instanceof ContactChooserActivity) {
			return ((ContactChooserActivity) getActivity()).getJidList();
		} else {
			return null;
		}
	}

	private List<UserIdentifierInfo> getOriginalJids() {
		if (getActivity() instanceof ContactChooserActivity) {
			return ((ContactChooserActivity) getActivity()).getOriginalJids();
		} else {
			return null;
		}
	}

	/**
	 * False outside the chooser, which sends taps to returnResult, itself a no-op there.
	 */
	private boolean isChooseMode() {
		if (getActivity() instanceof ContactChooserActivity) {
			return ((ContactChooserActivity) getActivity()).getIsChoonse();
		} else {
			return false;
		}
	}

	private void refreshSelection() {
		if (getActivity() instanceof ContactChooserActivity) {
			((ContactChooserActivity) getActivity()).refreshSelected();
		}
	}

	/**
	 * True when from is exactly invite_colleague or lacks notdel; for example from "x_notdel"
	 * gives false.
	 */
	private boolean canDelete() {
		if (getActivity() instanceof ContactChooserActivity) {
			if (!TextUtils.isEmpty(((ContactChooserActivity) getActivity()).getFrom())
					&& ((ContactChooserActivity) getActivity()).getFrom().equals("invite_colleague")) {
				return true;
			} else if (!((ContactChooserActivity) getActivity()).getFrom().contains("notdel")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * When true, contacts from the original selection may be unchecked too.
	 */
	private boolean isCancelable() {
		if (getActivity() instanceof ContactChooserActivity) {
			return ((ContactChooserActivity) getActivity()).getCancelAble();
		} else {
			return false;
		}
	}


	private void returnResult(String jid, String appkey) {
		if (getActivity() instanceof ContactChooserActivity) {
			ContactChooserActivity activity = (ContactChooserActivity) getActivity();
			activity.setResult(jid, appkey, false);
		}
	}
}
