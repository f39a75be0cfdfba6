/*
 * Turns outgoing and incoming calls into a `CallParams` object, serializes it with Gson and starts
 * an external call screen with it, saving each started call through `CallMessageDao`. One lazily
 * created instance registers itself on the default EventBus. Incoming call messages from the IM
 * layer arrive on a background thread, and call-screen events (hang-up, member add, switch to
 * group) arrive on the main thread. Each dial path runs on ConnectApplication's background runner,
 * checks the network with a ping and proceeds only when the app's call state is 0; otherwise it
 * shows a toast, and the incoming one-to-one and group paths also reply busy. The `chatSid` and
 * `peerJid` fields link the dial paths to the hang-up messages sent later.
 */
package com.branoro.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.activity.GroupCallActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.GNetTangEvent;
import com.branoro.commonui.model.CallParams;
import com.branoro.commonui.model.GroupEntity;
import com.branoro.commonui.model.UserEntity;
import com.branoro.commonui.model.UserStatus;
import com.branoro.commonui.model.UserType;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.connect.R;
import com.branoro.database.dao.CallMessageDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.MideaCallMessageEvent;
import com.branoro.events.SelectGroupCallEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.CallMessage;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AppUtil;
import com.branoro.utils.GroupUtil;
import com.branoro.utils.NetWorkUtil;
import com.branoro.widget.ActionSheet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Holds one Context for the whole app (the application context from getInstance) to read strings,
 * send broadcasts and start activities without an Activity host; this is why every started intent
 * adds FLAG_ACTIVITY_NEW_TASK.
 */
public class CallBean {
	

	/**
	 * peerJid and chatSid are shared state. call(), groupCall(), and beCall() and beGroupCall()
	 * when they take the call, write them on background threads, and the main-thread hang-up
	 * handlers read them later, so the most recent call decides where hang-up messages go.
	 */
	private String peerJid; //单聊畅聊对方的 jid
	private String chatSid; //当前会话sid
	private Context context;
	/**
	 * Put under EXTRA_TEST_SIMULATE_MESSAGE_TYPE by telCall, call, beCall and groupCall;
	 * beGroupCall sends no such extra.
	 */
	private static final int FLAG_ONE = 1;
	private static final int FLAG_TWO = 2;

	/**
	 * Action of the broadcasts sent from onEvent(MideaCallMessageEvent). setPackage limits
	 * delivery to receivers in this app's package, and they tell the cases apart by the sendJid,
	 * groupCall and changeGroup extras.
	 */
	private static final String ACTION_IM_SEND = "action_im_send";//广播action
	/**
	 * Key under which the Gson JSON of CallParams reaches the call screen on every dial path.
	 */
	private static final String EXTRA = "extra";
	private static final String EXTRA_USER_TYPE = "extra_user_type";//畅聊自己的角色,包含 Originator Recipient
	private static final String EXTRA_TEST_SIMULATE_MESSAGE_TYPE = "extra_test_simulate_message_type";//发送的消息类型
	private static final String EXTRA_START_FROM_FLOATING_WINDOW = "extra_start_from_floating_window";//是否是重悬浮窗启动
	private static final String EXTRA_CALL_PARAMS = "extra_call_params";

	/**
	 * EXTRA_TEL carries the dashless service number, and only telCall sets it. EXTRA_TELS carries
	 * the list of labelled alternate numbers; the cast to raw ArrayList makes putExtra take the
	 * Serializable overload.
	 */
	private static final String EXTRA_TEL = "extra_tel";
	private static final String EXTRA_TELS = "extra_tels";

	/**
	 * Set only on the incoming paths (beCall and beGroupCall), holding the conferenceId read from
	 * the inviting IM message.
	 */
	private static final String EXTRA_CONFERENCE_ID = "extra_conference_id";//会议参数

	/**
	 * Created by the first getInstance call. The constructor registers it on EventBus, so any
	 * second instance would also receive, and act on, every event.
	 */
	private static  CallBean sharedInstance;

	/**
	 * App key passed to every searchUserByUid call in this class except the local-user lookup in
	 * beCall, which uses MIMClient.getAppKey(). It starts null, so lookups use whatever value the
	 * program assigns before calls begin.
	 */
	public static String CALLBEAN_S_APPKEY = null;


	private CallBean(Context context) {
		try{
			this.context = context;
			EventBus.getDefault().register(this);
		}
		catch (Exception e){
			MLog.e(e.getLocalizedMessage());
		}
		
	}

	/**
	 * Always builds the instance with the application context, so the held Context is never an
	 * Activity.
	 */
	public static CallBean getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new CallBean(ConnectApplication.getAppContext());
		}
		return sharedInstance;
	}



	/**
	 * 档畅聊挂断向IM发送消息
	 * @param messgae
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GNetTangEvent.SingleChatEvent messgae){
		// The event string is a call element in JSON. When it parses, its toJid and messageType
		// pick the recipient and type. When Gson returns null (for example on an empty string),
		// the peerJid saved by the last call or beCall is used with a null type. In both cases the
		// session is the chatSid of the most recent call.
		IMMessage.ElementMideaCall element = new Gson().fromJson(messgae.getStr(),IMMessage.ElementMideaCall.class);
		if(element!=null)
			ChatBean.getInstance().chatMideaCallMessage(chatSid,element.toJid,messgae.getStr(),element.messageType);
		else
			ChatBean.getInstance().chatMideaCallMessage(chatSid,peerJid,messgae.getStr(),null);
	}
	/**
	 * 档畅聊挂断向IM发送消息
	 * @param messgae
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GNetTangEvent.GroupChatEvent messgae){
		// Unlike the single-chat handler, the session comes from the element's groupJid instead of
		// chatSid, and a string that parses to null sends nothing.
		IMMessage.ElementMideaCall element = new Gson().fromJson(messgae.getStr(),IMMessage.ElementMideaCall.class);
		if(element!=null)
			ChatBean.getInstance().chatMideaCallMessage(element.groupJid,element.toJid,messgae.getStr(),element.messageType);
	}

	/**
	 * 群聊接听挂断电话添加成员
	 * @param messgae
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GNetTangEvent.GroupMemberAddEvent messgae){
		// Runs on the main thread. The event string must parse to a non-null element and the local
		// user must be found by searchUserByUid, because both results are dereferenced.
		IMMessage.ElementMideaCall element = new Gson().fromJson(messgae.getStr(), IMMessage.ElementMideaCall.class);
		String conferenceId = element.conferenceId;
		String sendId = element.sendId;
		String peerJid = element.peerJid;
		String groupCall = element.groupCall;
		String groupJid = element.groupJid;
		String groupName = element.groupName;
		String callJidArray = element.callJidArray;
		String addJidArray = element.addJidArray;
		String myId = MapSDK.getUid();
		String myName = OrganizationUserDao.getInstance().searchUserByUid(myId,CALLBEAN_S_APPKEY).getCn();
		String[] jids = addJidArray == null ? new String[0] : addJidArray.split(",");
		// An empty or missing addJidArray forwards the raw event string into the current chatSid
		// session, with chatSid also as recipient. Any listed jids instead show the
		// cannot-add-member toast, and nothing is sent.
		if(TextUtils.isEmpty(addJidArray))
			ChatBean.getInstance().chatMideaCallMessage(chatSid,chatSid, messgae.getStr(),element.messageType);
		else
			ToastBean.getInstance().showToast(R.string.mc_call_cannot_add_member);
	}

	/**
	 * 单聊转群聊
	 * @param messgae
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GNetTangEvent.SingleChangeGroupEvent messgae){
		// callJidArray must be present, because it is split to build a pinyin-sorted name through
		// getDiscussionName (a database query on the main thread). The handler always ends with
		// the cannot-add-member toast.
		IMMessage.ElementMideaCall element = new Gson().fromJson(messgae.getStr(), IMMessage.ElementMideaCall.class);
		String conferenceId = element.conferenceId;
		String messageType = element.messageType;
		String sendId = element.sendId;
		String describe = element.describe;
		String peerJid = element.peerJid;
		String groupCall = element.groupCall;
		String groupJid = element.groupJid;
		String groupName = element.groupName;
		String callJidArray = element.callJidArray;
		String addJidArray = element.addJidArray;
		String myId = MapSDK.getUid();
		String myName = OrganizationUserDao.getInstance().searchUserByUid(myId,CALLBEAN_S_APPKEY).getCn();
		groupName = getDiscussionName(callJidArray.split(","));
		ToastBean.getInstance().showToast(R.string.mc_call_cannot_add_member);
	}


	/**
	 * 监听IM畅聊消息，忽略自己发出的消息
	 * @param messgae
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(MideaCallMessageEvent messgae){
		IMMessage message = messgae.getMessage();
		// serial() runs before the body is read. A null body, a body that Gson maps to null, or a
		// message whose sendId equals this user's uid ends the handler before any lookup.
		message.serial();
		if (message.getBody() == null) {
			return;
		}
		IMMessage.ElementMideaCall element = new Gson().fromJson(message.getBody(), IMMessage.ElementMideaCall.class);
		if (element == null) {
			return;
		}
		// Server time in seconds (milliseconds divided by 1000), compared with the sender's
		// sendTime, which sendCallStatus and the other senders also write in seconds.
		long nTime = SystemUtil.getWebsiteDatetime() / 1000L;
		if(TextUtils.equals(element.sendId,MapSDK.getUid())){
			return;
		}
		String messageType = element.messageType;
		// sendTime must be a decimal string or Long.valueOf throws NumberFormatException.
		// messageType must be non-null because equals is called on it below.
		long sTime = Long.valueOf(element.sendTime);
		MLog.i("time", "nTime:" + nTime + "   sTime" + sTime);
		String conferenceId = element.conferenceId;
		String sendId = element.sendId;
		String peerJid = element.peerJid;
		String groupCall = element.groupCall;
		String groupJid = element.groupJid;
		String groupName = element.groupName;
		String callJidArray = element.callJidArray;
		String addJidArray = element.addJidArray;
		String myId = MapSDK.getUid();
		String myName = OrganizationUserDao.getInstance().searchUserByUid(myId,CALLBEAN_S_APPKEY).getCn();

		// "0" is an invitation and goes through the age check. "3" and "2" are relayed as
		// ACTION_IM_SEND broadcasts, and "2" also adds groupCall when set. Any other type does
		// nothing. A null groupCall means one-to-one, which is why group senders always write "1".
		if (messageType.equals("0")) {  //呼叫
			// 只处理65秒内发出的呼叫
			if (groupCall == null) {//单聊
				// The window is open at both ends. With nTime 1000 and sTime 936 the difference is
				// 64 and the call rings; with sTime 935 it is 65 and the invitation is dropped.
				// Negative differences allow a sendTime up to 64 seconds ahead of nTime.
				if (-65L < (nTime - sTime) && (nTime - sTime) < 65L) {
					beCall(element.sendId,element.conferenceId);
				}
			} else {//群聊
				if (-65L < (nTime - sTime) && (nTime - sTime) < 65L) {
					// When the message's peerJid is this user, an existing one-to-one call becomes
					// a group call. Instead of a new ringing screen, a changeGroup broadcast
					// carries fresh group CallParams to in-package receivers. Any other group
					// invitation goes to beGroupCall.
					if(TextUtils.equals(peerJid,myId)){
						/**单聊转群聊操作*/
						Intent intent = new Intent(ACTION_IM_SEND);
						intent.setPackage(context.getPackageName());
						intent.putExtra("groupCall", groupCall);
						intent.putExtra("sendJid", sendId);
						intent.putExtra("changeGroup", "changeGroup");
						CallParams callParams = new CallParams();
						UserEntity myUser = new UserEntity(myId, UserType.Recipient,myName,null, UserStatus.UserStatus_NotJoined);
						callParams.mySelf = myUser;
						UserEntity peerUser=null;
						callParams.peer = peerUser;
						GroupEntity  group = new GroupEntity();
						callParams.group = group;
						group.setGroupId(groupJid);
						// chatSid switches to the group jid so that later hang-up messages from
						// onEvent(SingleChatEvent) and sendConferenceMessage go to the group
						// session.
						chatSid=groupJid;
						group.setGroupName(groupName);
						//成员
						String[] members = callJidArray.split(",");
						ArrayList<UserEntity> userlist = new ArrayList<>();
						for (int i = 0; i < members.length; i++) {
							String name = members[i];
							// Entries that SystemUtil.isNumeric accepts are treated as phone
							// numbers: "12345" becomes id "(86)12345", with "12345" as both number
							// and name. Other entries are jids looked up for a display name,
							// falling back to the jid itself.
							if(!SystemUtil.isNumeric(name)){
								OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(name,CALLBEAN_S_APPKEY);
								String cn = user != null ? user.getCn() : name;
								UserEntity recipient = new UserEntity(name, UserType.Recipient, cn, null, UserStatus.UserStatus_NotJoined);
								userlist.add(recipient);
							}
							else {
								userlist.add(new UserEntity("(86)" + name, name, UserType.Recipient, name, null, UserStatus.UserStatus_NotJoined));
							}
						}
						group.setParticipants(userlist);
						//转换到群聊的参数
						intent.putExtra("groupJson",new Gson().toJson(callParams));
						//启动广播
						context.sendBroadcast(intent);
					}
					else {
						beGroupCall(conferenceId, groupJid, callJidArray, sendId);
					}
				}
			}
		}else if(messageType.equals("3")){
			// Type "3" relays only the sender's jid, with no groupCall extra, so receivers see it
			// the same way for one-to-one and group calls.
			Intent intent = new Intent(ACTION_IM_SEND);
			intent.setPackage(context.getPackageName());
			intent.putExtra("sendJid", sendId);
			context.sendBroadcast(intent);
		}else if(messageType.equals("2")){
			Intent intent = new Intent(ACTION_IM_SEND);
			intent.setPackage(context.getPackageName());
			intent.putExtra("sendJid", sendId);
			if(!TextUtils.isEmpty(groupCall)){
				intent.putExtra("groupCall", groupCall);
			}
			context.sendBroadcast(intent);
		}
	}


	/**
	 * 電話拨打档畅聊 (服务号) 主动呼叫
	 */
	public void telCall(final String account,final String fullName) {
		// All work runs on the background runner, so the loading dialog is driven through EventBus
		// events and messages go through ToastBean.
		ConnectApplication.getInstance().doInBackground(new Runnable() {
			@Override
			public void run() {
				// The uncancelable loading dialog shows first. Each of the three branches posts
				// hideLoading, and the dialing branch does so before starting the call screen.
				EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
				// NetWorkUtil.ping() returns a boolean before anything else is built; false ends
				// the attempt with the no-network toast.
				if (!NetWorkUtil.ping()) {
					EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
					ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);//"没有网络连接"
				} else if (ConnectApplication.getInstance().getCallState() == 0) {
					String myId = MapSDK.getUid();
					OrganizationUser myUser = OrganizationUserDao.getInstance().searchUserByUid(myId,CALLBEAN_S_APPKEY);
					String myName = myUser.getCn();
					String departmentName = myUser.getDepartmentname();
					//畅聊交互实体
					CallParams callParams = new CallParams();
					// Dashes are stripped: "400-123-4567" becomes "4001234567". That value is the
					// phone number, the "(86)"-prefixed id, the EXTRA_TEL value and the record key
					// "service_no_4001234567".
					String uid = account.replace("-","");
					//自己
					UserEntity myUser1 = new UserEntity(myId, UserType.Originator,myName,null, UserStatus.UserStatus_NotJoined,departmentName);
					callParams.mySelf = myUser1;
					UserEntity recipient = new UserEntity("(86)" + uid, uid, UserType.Recipient, fullName, null, UserStatus.UserStatus_NotJoined);
					callParams.peer = recipient;
					EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
					String callParamsJson =new Gson().toJson(callParams);
					// 其他电话号码
					final List<String> tels = new ArrayList<>();

					// Only the caller's own numbers are offered on this path, as
					// switch-to-own-mobile and switch-to-own-landline entries, each added only
					// when non-empty.
					if (!TextUtils.isEmpty(myUser.getMobile())) {
						tels.add("切换到自己的手机:"+myUser.getMobile());
					}
					if (!TextUtils.isEmpty(myUser.getTelephonenumber())) {
						tels.add("切换到自己的座机:"+myUser.getTelephonenumber());
					}
					//主动呼叫
					Intent intent = new Intent();
					// The call screen is named by a class-name string in a ComponentName built on
					// this app's context, so that activity must be declared in this app's
					// manifest.
					ComponentName componentName = new ComponentName(context,"com.tang.gnettangsdkui.activity.CallActivity");
					intent.putExtra(EXTRA,callParamsJson)
							.putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE,FLAG_ONE)
							.putExtra(EXTRA_TELS,(ArrayList) tels)
							.putExtra(EXTRA_TEL,uid)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(componentName);
					context.startActivity(intent);
					//记录呼出服务号
					try {
						// The history record is saved after the screen starts. A database or other
						// exception is only printed and does not stop the call.
						CallMessage callMessage = new CallMessage();
						callMessage.setFId(myId);
						callMessage.setTel(uid);
						callMessage.setFName(fullName);
						callMessage.setSId("service_no_" + uid);
						callMessage.setTimestamp(System.currentTimeMillis());
						CallMessageDao callMessageDao = new CallMessageDao();
						callMessageDao.save(callMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
					ToastBean.getInstance().showToast(R.string.mc_dialed_busy_call_state);//正在通话中，不能拨号！
				}
			}
		});
	}

	/**
	 * 电话拨打档畅聊(个人) 主动呼叫
	 */
	public void call(final String peerJid) {
		ConnectApplication.getInstance().doInBackground(new Runnable() {
			@Override
			public void run() {
			EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
			// chatSid and peerJid are set before the network and busy checks, so even a dial that
			// fails here redirects later hang-up messages to this peer.
			chatSid = MIMClient.getManager(SidManager.class).getChatSid(peerJid, MapSDK.getUid());
			CallBean.this.peerJid = peerJid;
			if (!NetWorkUtil.ping()) {
				EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
				ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);//"没有网络连接"
			} else if (ConnectApplication.getInstance().getCallState() == 0) {
				//自己
				String myId = MapSDK.getUid();
				OrganizationUser myUser = OrganizationUserDao.getInstance().searchUserByUid(myId,CALLBEAN_S_APPKEY);
				String myName = myUser.getCn();
				String departmentName = myUser.getDepartmentname();
				//对方
				String otherName;
				// peerJid must resolve to an organization user, because its name and numbers are
				// read without a null check.
				OrganizationUser oUser  = OrganizationUserDao.getInstance().searchUserByUid(peerJid,CALLBEAN_S_APPKEY);
				otherName = oUser.getCn();
				//畅聊交互实体
				CallParams callParams = new CallParams();
				//自己
				UserEntity myUser1 = new UserEntity(myId, UserType.Originator,myName,null, UserStatus.UserStatus_NotJoined,departmentName);
				callParams.mySelf = myUser1;
				UserEntity recipient = new UserEntity(peerJid, UserType.Recipient, otherName, null, UserStatus.UserStatus_NotJoined);
				callParams.peer = recipient;
				EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
				String callParamsJson =new Gson().toJson(callParams);
				// 其他电话号码
				final List<String> tels = new ArrayList<>();
				// Order of the alternate-number list: peer mobile, peer landline, own mobile, own
				// landline, each only when non-empty. A peer with only a mobile and a caller with
				// only a landline give two entries.
				if (!TextUtils.isEmpty(oUser.getMobile())) {
					tels.add(context.getString(R.string.call_other_cellphone,oUser.getMobile()));
				}
				if (!TextUtils.isEmpty(oUser.getTelephonenumber())) {
					tels.add(context.getString(R.string.call_other_telephone,oUser.getTelephonenumber()));
				}

				if (!TextUtils.isEmpty(myUser.getMobile())) {
					tels.add(context.getString(R.string.switch_to_cellphone,myUser.getMobile()));
				}
				if (!TextUtils.isEmpty(myUser.getTelephonenumber())) {
					tels.add(context.getString(R.string.switch_to_telephone,myUser.getTelephonenumber()));
				}
				//主动呼叫
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(context,"com.tang.gnettangsdkui.activity.CallActivity");
				intent.putExtra(EXTRA,callParamsJson)
						.putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE,FLAG_ONE)
						.putExtra(EXTRA_TELS,(ArrayList) tels)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(componentName);
				context.startActivity(intent);
				//记录通话
				try {
					CallMessage callMessage = new CallMessage();
					callMessage.setFId(myId);
					// Records an outgoing call from this user to the peer, under the session sid
					// from SidManager.
					callMessage.setSId(chatSid); //录入正确的sid
					callMessage.setToId(peerJid);
					callMessage.setTimestamp(System.currentTimeMillis());
					CallMessageDao callMessageDao = new CallMessageDao();
					callMessageDao.save(callMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
				ToastBean.getInstance().showToast(R.string.mc_dialed_busy_call_state);//正在通话中，不能拨号！
			}
			}
		});
	}

	/**
	 * 电话拨打档畅聊 (个人) 被动呼叫
	 */
	public void beCall(final String peerJid, final String conferenceId) {
		ConnectApplication.getInstance().doInBackground(new Runnable() {
			@Override
			public void run() {
			// The sid is computed first, but chatSid and peerJid change only when the call is
			// taken, so a busy reply leaves the call in progress pointing at its own session.
			final String sid = MIMClient.getManager(SidManager.class).getChatSid(peerJid, MapSDK.getUid());
			if (!NetWorkUtil.ping()) {
				// No loading dialog on incoming paths; a failed ping shows only the toast, and the
				// invitation is neither shown nor answered.
				ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);//"没有网络连接"
			} else if (ConnectApplication.getInstance().getCallState() == 0) {
				chatSid = sid;
				CallBean.this.peerJid = peerJid;
				String myId = MapSDK.getUid();
				// The local user is looked up with MIMClient.getAppKey() here, not
				// CALLBEAN_S_APPKEY.
				OrganizationUser  myUser = OrganizationUserDao.getInstance().searchUserByUid(myId,MIMClient.getAppKey());
				String myName = myUser.getCn();
				String departmentName = myUser.getDepartmentname();
				String otherName;
				OrganizationUser oUser  = OrganizationUserDao.getInstance().searchUserByUid(peerJid,CALLBEAN_S_APPKEY);
				otherName = oUser.getCn();
				//畅聊交互实体
				CallParams callParams = new CallParams();
				//自己
				UserEntity myUser1 = new UserEntity(myId, UserType.Recipient,myName,null, UserStatus.UserStatus_NotJoined,departmentName);
				callParams.mySelf = myUser1;
				UserEntity recipient = new UserEntity(peerJid, UserType.Originator, otherName, null, UserStatus.UserStatus_NotJoined);
				callParams.peer = recipient;
				String callParamsJson =new Gson().toJson(callParams);
				// 其他电话号码
				final List<String> tels = new ArrayList<>();
				if (!TextUtils.isEmpty(oUser.getMobile())) {
					tels.add(context.getString(R.string.call_other_cellphone,oUser.getMobile()));
				}
				if (!TextUtils.isEmpty(oUser.getTelephonenumber())) {
					tels.add(context.getString(R.string.call_other_telephone,oUser.getTelephonenumber()));
				}

				if (!TextUtils.isEmpty(myUser.getMobile())) {
					tels.add(context.getString(R.string.switch_to_cellphone,myUser.getMobile()));
				}
				if (!TextUtils.isEmpty(myUser.getTelephonenumber())) {
					tels.add(context.getString(R.string.switch_to_telephone,myUser.getTelephonenumber()));
				}
				//被动呼叫
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(context,"com.tang.gnettangsdkui.activity.CallActivity");
				intent.putExtra(EXTRA,callParamsJson)
						.putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE,FLAG_ONE)
						.putExtra(EXTRA_TELS,(ArrayList) tels)
						.putExtra(EXTRA_CONFERENCE_ID,conferenceId)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(componentName);
				context.startActivity(intent);
				// 记录通话
				try {
					CallMessage callMessage = new CallMessage() ;
					// Record direction is also reversed relative to call(): from the peer to this
					// user.
					callMessage.setFId(peerJid);
					callMessage.setSId(chatSid);
					callMessage.setToId(myId);
					callMessage.setTimestamp(System.currentTimeMillis());
					CallMessageDao callMessageDao = new CallMessageDao();
					callMessageDao.save(callMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastBean.getInstance().showToast(R.string.calling_cannot_dial);//"正在通话中，不能拨号"
				// On busy, chatSid points at the caller's sid only while sendCallStatus runs,
				// because that method reads chatSid on this thread. It is then restored, so the
				// type "5" busy reply reaches the caller while the active call keeps its session.
				String currentSid = chatSid;
				chatSid = sid;
				sendCallStatus(context.getString(R.string.mc_dialed_busy_state),"5",peerJid);
				chatSid = currentSid;

			}
			}
		});
	}

	/**
	 * 群电话拨打
	 */
	public void groupCall(final String[] phones,final String groupId) {
		ConnectApplication.getInstance().doInBackground(new Runnable() {
			@Override
			public void run() {
			EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
			// chatSid becomes the group id before the checks, so a group dial that fails still
			// redirects later hang-up messages to that group.
			chatSid = groupId;
			if (!NetWorkUtil.ping()) {
				EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
				ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);//"没有网络连接"
			} else if (ConnectApplication.getInstance().getCallState() == 0) {
				//自己
				StringBuilder stringBuilder = new StringBuilder();
				String myId = MapSDK.getUid();
				OrganizationUser myUser = OrganizationUserDao.getInstance().searchUserByUid(myId,CALLBEAN_S_APPKEY);
				String myName = myUser.getCn();
				String departmentName = myUser.getDepartmentname();
				//畅聊交互实体
				CallParams callParams = new CallParams();
				//自己
				UserEntity myUser1 = new UserEntity(myId, UserType.Originator,myName,null, UserStatus.UserStatus_NotJoined,departmentName);
				callParams.mySelf = myUser1;
				UserEntity peerUser=null;
				callParams.peer = peerUser;
				GroupEntity  group = new GroupEntity();
				callParams.group = group;
				group.setGroupId(groupId);
				// The group is named after the caller's own display name, not a member list.
				group.setGroupName(myName);
				//成员
				ArrayList<UserEntity> list = new ArrayList<>();
				// Each entry is looked up as a uid and joined into a comma list: ["a","b"] gives
				// "a,b" once the trailing comma is dropped below.
				for (int i = 0; i < phones.length ; i++) {
					String phone = phones[i];
					stringBuilder.append(phone).append(",");
					OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(phone,CALLBEAN_S_APPKEY);
					list.add(new UserEntity(phone, UserType.Recipient, user != null ? user.getCn() : phone, null, UserStatus.UserStatus_NotJoined));
				}
				//去掉末尾逗号
				if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				}
				group.setParticipants(list);
				String callParamsJson =new Gson().toJson(callParams);
				// 其他电话号码
				final List<String> tels = new ArrayList<>();
				EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
				if (!TextUtils.isEmpty(myUser.getMobile())) {
					tels.add(context.getString(R.string.switch_to_cellphone,myUser.getMobile()));
				}
				if (!TextUtils.isEmpty(myUser.getTelephonenumber())) {
					tels.add(context.getString(R.string.switch_to_telephone,myUser.getTelephonenumber()));
				}
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(context,"com.tang.gnettangsdkui.activity.CallActivity");
				intent.putExtra(EXTRA,callParamsJson)
						.putExtra(EXTRA_TEST_SIMULATE_MESSAGE_TYPE, FLAG_ONE)
						.putExtra(EXTRA_TELS,(ArrayList) tels)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(componentName);
				// After the screen starts, a type "1" group message with the comma member list
				// goes out through sendGroupCallMessage. That method copies chatSid (the groupId
				// set above) before handing off to its own task.
				context.startActivity(intent);
				//发送IM
				sendGroupCallMessage("1",groupId, context.getString(R.string.mc_create_group_call),stringBuilder.toString());
				try {
					//记录群通话
					CallMessage callMessage = new CallMessage();
					// Group records carry only sender, session and time, with no ToId.
					callMessage.setFId(myId);
					callMessage.setSId(chatSid);//groupId
					callMessage.setTimestamp(System.currentTimeMillis());
					CallMessageDao callMessageDao = new CallMessageDao();
					callMessageDao.save(callMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
				ToastBean.getInstance().showToast(R.string.calling_cannot_dial);//"正在通话中，不能拨号"
			}
			}
		});
	}

	/**
	 * 群电话 被动呼叫
	 */
	public void beGroupCall(final String conferenceId, final String groupId, final String callJidArray, final String sendId) {
		ConnectApplication.getInstance().doInBackground(new Runnable() {
			@Override
			public void run() {
			if (!NetWorkUtil.ping()) {
				ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
				EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
			} else if (ConnectApplication.getInstance().getCallState() == 0) {
				// chatSid moves to the group only when the call is taken; the busy branch restores
				// it.
				chatSid =groupId;
				// The group name shown is the inviter's display name, matching groupCall, which
				// names the group after its creator. sendId must resolve to a user.
				String groupName = OrganizationUserDao.getInstance().searchUserByUid(sendId,CALLBEAN_S_APPKEY).getCn();
				String myId = MapSDK.getUid();
				OrganizationUser myUser = OrganizationUserDao.getInstance().searchUserByUid(myId,CALLBEAN_S_APPKEY);
				String myName = myUser.getCn();
				String departmentName = myUser.getDepartmentname();
				//畅聊交互实体
				CallParams callParams = new CallParams();
				//自己
				UserEntity myUser1 = new UserEntity(myId, UserType.Recipient,myName,null, UserStatus.UserStatus_NotJoined,departmentName);
				callParams.mySelf = myUser1;
				UserEntity peerUser=null;
				callParams.peer = peerUser;
				GroupEntity group = new GroupEntity();
				callParams.group = group;
				group.setGroupId(groupId );
				group.setGroupName(groupName);
				//成员
				String[] members = callJidArray.split(",");
				ArrayList<UserEntity> list = new ArrayList<>();
				for (int i = 0; i < members.length ; i++) {
					String uid = members[i];
					OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid,CALLBEAN_S_APPKEY);
					list.add(new UserEntity(uid, UserType.Recipient, user != null ? user.getCn() : uid, null, UserStatus.UserStatus_NotJoined));
				}
				group.setParticipants(list);
				String callParamsJson =new Gson().toJson(callParams);

				final List<String> tels = new ArrayList<>();
				if (!TextUtils.isEmpty(myUser.getMobile())) {
					tels.add(context.getString(R.string.switch_to_cellphone,myUser.getMobile()));
				}
				if (!TextUtils.isEmpty(myUser.getTelephonenumber())) {
					tels.add(context.getString(R.string.switch_to_telephone,myUser.getTelephonenumber()));
				}

				//被动呼叫
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(context,"com.tang.gnettangsdkui.activity.CallActivity");
				// This path adds EXTRA_CONFERENCE_ID but no EXTRA_TEST_SIMULATE_MESSAGE_TYPE.
				intent.putExtra(EXTRA,callParamsJson)
						.putExtra(EXTRA_TELS,(ArrayList) tels)
						.putExtra(EXTRA_CONFERENCE_ID,conferenceId)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(componentName);
				context.startActivity(intent);
				try {
					//记录群通话
					CallMessage callMessage = new CallMessage() ;
					// The record holds only the group session and the time.
					callMessage.setSId(chatSid);
					callMessage.setTimestamp(System.currentTimeMillis());
					CallMessageDao callMessageDao = new CallMessageDao();
					callMessageDao.save(callMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The busy reply goes to the group; the call in progress keeps its chatSid.
				String currentSid = chatSid;
				chatSid = groupId;
				// sendGroupCallMessage copies chatSid synchronously before posting its task, so
				// restoring chatSid right after still sends the busy reply into the group session.
				sendGroupCallMessage("5",sendId, context.getString(R.string.mc_dialed_busy_state),callJidArray);
				chatSid = currentSid;
			}
			}
		});
	}

	/**
	 * 发送单聊 取消或者拒绝消息
	 * @param describe
	 */
	void sendCallStatus(String describe, String type, String sendTo) {
		// Payload fields: messageType, describe, sendJid as this user's uid, and sendTime as a
		// seconds string. It is sent at once into the session held in chatSid, addressed to
		// sendTo. Any exception is only printed.
		try {
			JSONObject object = new JSONObject();
			object.put("messageType", type);//
			object.put("describe", describe);
			object.put("sendJid", MapSDK.getUid());
			object.put("sendTime", ""+SystemUtil.getWebsiteDatetime()/1000L);//秒数
			ChatBean.getInstance().chatMideaCallMessage(chatSid,sendTo,object.toString(),type);



		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送群呼叫消息
	 * @param describe 发送内容
	 * @param type 类型
	 */
	void sendGroupCallMessage(final String type, final String groupId, final String describe, final String groupCall) {
		// chatSid is copied on the caller's thread, not inside the task, which is what lets
		// beGroupCall swap and restore chatSid around this call.
		final String sid = chatSid;
		ConnectApplication.getInstance().doInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// groupCall is always "1", so a receiver's onEvent(MideaCallMessageEvent)
					// takes the group branch for these messages.
					JSONObject object = new JSONObject();
					object.put("messageType", type);//
					object.put("describe", describe);
					object.put("sendJid", MapSDK.getUid());
					object.put("callJidArray", groupCall);
					object.put("groupCall", "1");
					object.put("callJidArray", groupCall);
					object.put("sendTime", ""+SystemUtil.getWebsiteDatetime()/1000L);//秒数
					// Both the session and the recipient are chatSid at the time of the call, so the
					// message goes to the current group session.
					ChatBean.getInstance().chatMideaCallMessage(sid,sid,object.toString(),type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 发送会议消息
	 * @param conferenceId 会议室id
	 * @param describe 发送内容
	 * @param type 类型
	 */
	void sendConferenceMessage(final String conferenceId, final String groupCall, final String type, final String groupId, final String linkmanType, final String describe, final String jids, final String name) {
		// Unlike sendGroupCallMessage, chatSid is read inside the task, so the message goes to
		// whatever session chatSid holds when the task runs.
		ConnectApplication.getInstance().doInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject();
					object.put("conferenceId", conferenceId);//
					object.put("messageType", type);//
					object.put("describe", describe);
					object.put("sendJid", MapSDK.getUid());
					object.put("callJidArray", groupCall);
					object.put("groupCall", "1");
					object.put("groupJid", groupId);
					object.put("callJidArray", groupCall);
					object.put("sendTime", ""+SystemUtil.getWebsiteDatetime()/1000L);//秒数
					// A receiver whose uid equals this peerJid takes the switch-to-group branch of
					// onEvent(MideaCallMessageEvent) when the messageType is "0".
					object.put("peerJid", jids);
					ChatBean.getInstance().chatMideaCallMessage(chatSid,chatSid,object.toString(),type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据群成员id获取排序后的名字
	 */
	public String getDiscussionName(String[] uids) {
		// Names from queryNamesForIds are sorted by the pinyin of their first character only. A
		// name starting with 张 compares as "zhang1" and one starting with 李 as "li3", so the 李
		// name comes first. Non-Chinese first characters give null readings, hence an empty key,
		// and sort ahead of all Chinese names.
		StringBuilder sb = new StringBuilder();
		try {
			String[] names = OrganizationUserDao.getInstance().queryNamesForIds(uids);
			Arrays.sort(names, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					char c1 = ((String)o1).charAt(0);
					char c2 = ((String)o2).charAt(0);
					String fullName1 = concatChars(PinyinHelper.toHanyuPinyinStringArray(c1));
					String fullName2 = concatChars(PinyinHelper.toHanyuPinyinStringArray(c2));
					return fullName1.compareTo(fullName2);
				}
				// Joins every reading of a multi-reading character, so 长 gives "chang2zhang3"; a
				// null or empty array gives "".
				private String concatChars(String[] chars) {
					StringBuffer result = new StringBuffer();
					if (chars != null && chars.length > 0) {
						for (int i = 0; i < chars.length; i++) {
							result.append(chars[i]);
						}
					}
					return result.toString();
				}
			});
			// Commas go between names only: ["甲","乙"] gives "甲,乙" with no trailing comma.
			for (int i = 0; i < names.length; i++) {
				sb.append(names[i]);
				if (i != names.length - 1) {
					sb.append(",");
				}
			}
		} catch (SQLException e) {
			// A SQLException is printed and the builder is still empty, so the method returns "".
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 选择群通话
	 */
	@Subscribe
	public void onEvent(SelectGroupCallEvent event) {
		// No threadMode is given, so this runs on the posting thread, together with
		// getDiscussionName's database query.
		final List<UserIdentifierInfo> limit = event.getGroupCallMemberList();
		// 需要创建群
		final String[] id = UserIdentifierInfo.list2Uids(limit);
		String name = getDiscussionName(id);
		EventBus.getDefault().post(ShowLoadingDialogEvent.showUncancelLoading());
		// With a non-null TeamInfo the call goes to groupCall with the member uids and the new
		// team id; groupCall shows and hides its own loading. With null, only the loading posted
		// here is hidden.
		SyncImBean.createGroup(limit, GroupUtil.randomHeadPic(), MapSDK.getUid(), name, new SyncImBean.Callback<TeamInfo>() {
			@Override
			public void call(TeamInfo info) {
				if (info != null) {
					groupCall(id, info.getTeam_id());
				}else
				{
					EventBus.getDefault().post(ShowLoadingDialogEvent.hideLoading());
				}
			}
		});

	}


	/**
	 * 判断出那种接听方式
	 * @param context
	 */
	public void beginCallWay(final Context context, final String userId){
		// Only a FragmentActivity context shows the sheet; any other context does nothing.
		if(context instanceof FragmentActivity){
			FragmentActivity activity = (FragmentActivity) context;
			List<String> list = new ArrayList<>();
			// Option 0 is always the in-app call. Options 1 and 2 exist only when the user has a
			// mobile number, so index 0 maps to call(userId), 1 to telCall(mobile, fullName), and
			// any other index to AppUtil.doCallAction with the mobile number.
			list.add(0, context.getString(R.string.midea_phone));
			// The user must be found, because mobile and name are read from it without a null
			// check.
			OrganizationUser user = SessionBean.getInstance().getUser( userId,MIMClient.getAppKey());
			final String mobile = user.getMobile();
			final String fullName = user.getCn();
			if(!TextUtils.isEmpty(mobile)){
				list.add(context.getString(R.string.special_line));
				list.add(context.getString(R.string.normal_line));
			}
			ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

				}

				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
					if(index==0){
						call(userId);
					}else if(index == 1){
						telCall(mobile, fullName);
					}
					else{
						AppUtil.doCallAction(mobile, actionSheet.getContext());
					}
				}
			};
			ActionSheet.newBuilder(context, activity.getSupportFragmentManager())
					.setCancelButtonTitle(com.melletix.k9.R.string.cancel)
					.setOtherButtonTitles(list.toArray(new String[0]))
					.setCancelableOnTouchOutside(true)
					.setListener(listener)
					.build().show();
		}
	}
	/**
	 * 创建群电话
	 */
	public void selectGroupMember(String sid){
		// Starts GroupCallActivity as a new task from the stored application context, passing the
		// session sid and is_remind set to true.
		Intent intent = new Intent(context, GroupCallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sid",sid);//记录电话记录用
		intent.putExtra("is_remind",true);
		context.startActivity(intent);
	}

}
