/*
 * Gives JavaScript the signed-in user's profile, a contact picker, password login and a login
 * check, reaching app state through WebAidlManger. The plugin registers with EventBus in
 * initialize and unregisters in onDestroy, so login events reach onEvent while it lives. Every
 * execute call overwrites mCallbackContext, and getUserInfo, the contact result and login events
 * all answer through it, so replies go to whichever call came last. getContact runs as a chain:
 * permission request, then the picker via startActivityForResult with FLAG_CONTACT, then
 * onActivityResult reads the chosen contact and getContactPhone collects its numbers.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.R;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaUserPlugin extends CordovaPlugin {
	private static final int FLAG_CONTACT = 1; //联系人信息
	private static final int FLAG_DEPART = 2;  //部门信息

	/**
	 * Single slot shared by all pending replies; a new execute call replaces a callback that has
	 * not been answered yet.
	 */
	private CallbackContext mCallbackContext;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// This registration must be paired with the unregister in onDestroy or the bus keeps a
		// reference to this plugin.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Executes the request.
	 *
	 * @param action          The action to execute.
	 * @param args            JSONArray of arguments for the plugin.
	 * @param callbackContext The callback id used when calling back into JavaScript.
	 * @return Whether the action was handled.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		MLog.i("CordovaPlugin exec action:" + action);

		mCallbackContext = callbackContext;
		if (action.equals("getUser")) {
			getUserInfo();
		} else if (action.equals("getContact")) {
			String[] permission = new String[] {Manifest.permission.READ_CONTACTS};
			try {
				// The stub runs when the permission service answers; only a grant opens the
				// picker, while a denial shows a toast and sends the JavaScript caller no reply.
				WebAidlManger.getInterface().getIPermissions().request(permission, new IPermissionCallback.Stub(){
					@Override
					public void onResult(boolean granted) throws RemoteException {
						if(granted){
							Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							// Setting this plugin as the result callback routes the picker's
							// result to onActivityResult below.
							cordova.setActivityResultCallback(MideaUserPlugin.this);
							MideaUserPlugin.this.cordova.startActivityForResult(MideaUserPlugin.this, i, FLAG_CONTACT);
						}else{
							ToastBean.getInstance().showToast("请开启通讯录权限");
						}
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
				ToastBean.getInstance().showToast("请开启通讯录权限");
			}
		} else if(action.equals("mideaFinanceLogin")) {
			try {
				// args[0] must be an object with userName and password; a missing key throws
				// JSONException out of execute. This call itself sends no reply; a later
				// successful LoginEvent answers the stored callback through getUserInfo.
				JSONObject obj = args.getJSONObject(0);
				String userName = obj.getString("userName");
				String password = obj.getString("password");
				WebAidlManger.getInterface().getIModule().pwdLogin(userName, password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (action.equals("isLogin")) {
			try {
				JSONObject object = new JSONObject();
				// isLogin answers at once on this call's own callbackContext rather than the
				// shared slot.
				object.put("isLogin",WebAidlManger.getInterface().getIApplication().isMapLogin());
				callbackContext.success(object);
			} catch (RemoteException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case FLAG_CONTACT: {
				// A cancelled pick sends an empty error; an OK result whose cursor has no first
				// row sends nothing.
				if (resultCode == Activity.RESULT_OK) {
					try {
						Uri contactData = data.getData();
						Cursor cursor = cordova.getActivity().managedQuery(contactData, null, null, null, null);
						if (cursor.moveToFirst()) {
							String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							String phoneList = getContactPhone(cordova.getActivity(), cursor);
							if ( null != mCallbackContext) {
								JSONObject obj = new JSONObject();
								obj.put("name", name);
								obj.put("phone",phoneList);
								mCallbackContext.success(obj);
							}
						}
					} catch (Exception e) {
						MLog.e(e);
					}
				} else if (null != mCallbackContext) {
					mCallbackContext.error("");
				}
			}
			break;
		}
	}

	/**
	 * Builds the profile JSON only when logged in; not being logged in, or any exception while
	 * building, sends the same string-resource error.
	 */
	private void getUserInfo() {
		try {
			IApplication application = WebAidlManger.getInterface().getIApplication();
			if (application.isMapLogin()) {
				MapUserInfo currentUser = application.getMapCurrentUser();
				JSONObject obj = new JSONObject();
				obj.put("uid", currentUser.getUid());
				// The extra string is parsed only to copy vendorId; a parse failure is ignored and
				// the raw extra is still included.
				String extra = application.getOrgUserExtras(currentUser);
				if (!TextUtils.isEmpty(extra)) {
					MLog.d("extra " + extra);
					try {
						JSONObject json = new JSONObject(extra);
						String vondorId = json.optString("vendorId");
						obj.put("vendorId", vondorId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					obj.put("extra", extra);
				}
				obj.put("email", currentUser.getEmail());
				obj.put("avatar", WebAidlManger.getInterface().getIApplication().getDownloadUrl(currentUser.getAvatar()));
				obj.put("cn", currentUser.getName());
				obj.put("gender", currentUser.getSex());
				obj.put("mobile", currentUser.getMobile());
				obj.put("fullDeptName", currentUser.getFullDeptName());
				obj.put("departmentName", currentUser.getDeptName());
				obj.put("address", currentUser.getAddress());
				// Without UserExtras the keys employeenumber and positionName are left out.
				MapUserInfo.UserExtras extras = currentUser.getExtras(MapUserInfo.UserExtras.class);
				if (extras != null) {
					obj.put("employeenumber", extras.getEmployeeNumber());
					obj.put("positionName", extras.getPositionName());
				}
				// ssoToken is added only when a map uid is present.
				if (!TextUtils.isEmpty(application.getMapUid())) {
					obj.put("ssoToken", application.getAccessToken());
				}
				if (null != mCallbackContext) {
					mCallbackContext.success(obj);
				}
			} else {
				if (null != mCallbackContext) {
					mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
				}
			}
		} catch (Exception e) {
			MLog.e(e);
			if (null != mCallbackContext) {
				mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
			}
		}
	}


	/**
	 * 通过contactId获取电话号码
	 * @param context
	 * @param cursor
	 */
	private String getContactPhone(Context context, Cursor cursor) {
		// Returns the contact's non-empty numbers joined by "|", or "" when there are none.
		Cursor phone = null;
		String phoneList = "";
		try{
			// 取得电话号码(可能存在多个号码)
			int phoneNum = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// A zero HAS_PHONE_NUMBER skips the phone query entirely.
			if (phoneNum <= 0) {
				return phoneList;
			}
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactId}, null);
			while (phone.moveToNext()) {
				if ( phone.isAfterLast()) {
					return phoneList;
				}
				String strPhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (!TextUtils.isEmpty(strPhoneNumber)) {
					// Each number is prefixed with "|", so two numbers build "|123|456" and the
					// final substring drops the leading bar to give "123|456".
					phoneList += "|" + strPhoneNumber;

				}
			}
		}catch (Exception e) {
			// On an exception the numbers gathered so far are still returned.
			MLog.e(e);
		}finally {
			if (phone != null && !phone.isClosed()) {
				phone.close();
			}
		}
		return !TextUtils.isEmpty(phoneList) ? phoneList.substring(1) : phoneList;
	}

    @Subscribe( threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Only a Success status is handled, and its reply goes to mCallbackContext, which may
        // belong to whichever action ran last.
        switch (event.getStatus()) {
            case Success:
                getUserInfo();
                break;
        }
    }
}
