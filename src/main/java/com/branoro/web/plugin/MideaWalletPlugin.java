/*
 * Handles wallet actions from JavaScript: several answer with a fixed not-supported error, some
 * open app screens, and openH5Wallet and payEcard open a web wallet page through WebHelper. Those
 * two store their callback in static fields so a later h5WalletResult or payResult call, possibly
 * on another plugin instance, can complete it. payEcard sets the pay channel in IWallet, and
 * payResult reads it to route the result, then clears it. h5WalletResult and payResult end by
 * calling exit on the current activity.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.WalletPayResultEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.type.PayChannelType;
import com.branoro.web.IWallet;
import com.branoro.web.WebAidlManger;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaWalletPlugin extends CordovaPlugin {

	/**
	 * Request code whose OK result onActivityResult forwards to the transfer screen.
	 */
	private static final int FLAG_REQUEST_CODE_TRANSFER = 0;

	/**
	 * Static pending callback for openH5Wallet; a second openH5Wallet overwrites it without
	 * answering the first.
	 */
	private static CallbackContext openH5WalletContext;
	/**
	 * Static pending callback for payEcard, completed and cleared only by a payResult on the Ecard
	 * channel.
	 */
	private static CallbackContext payEcardContext;

	/**
	 * 返回值
	 */
	public class PayResult {
		private String result;
		private String retinfo;

		public boolean isSuccess() {
			// Success means the result string is exactly "0"; null or any other code is a failure.
			return TextUtils.equals(result, "0");
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getRetinfo() {
			return retinfo;
		}

		public void setRetinfo(String retinfo) {
			this.retinfo = retinfo;
		}
	}

	/**
	 * 执行方法
	 *
	 * @param action          action
	 * @param args            参数
	 * @param callbackContext 返回
	 * @return 是否有效
	 * @throws JSONException
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Every named action sets result to true; unknown actions return false.
		boolean result = false;
		Activity activity = cordova.getActivity();
		Context context = activity.getBaseContext();
		if (TextUtils.equals(action, "balance")) {
			callbackContext.error("美信4.0不支持该H5插件接口");
			result = true;
		} else if (TextUtils.equals(action, "ecardBalance")) {
			callbackContext.error("美信4.0不支持该H5插件接口");
			result = true;
		} else if (TextUtils.equals(action, "commonTrade")) {
			callbackContext.error("美信4.0不支持该H5插件接口");
			result = true;
		} else if (TextUtils.equals(action, "ecardPage")) {
			callbackContext.error("美信4.0不支持该H5插件接口");
			result = true;
		} else if (TextUtils.equals(action, "luckyMoneyPage")) {
			callbackContext.error("美信4.0不支持该H5插件接口");
			result = true;
		} else if (action.equals("openH5Wallet")) {
			result = true;
			// With no arguments the action still counts as handled but the callback is never
			// answered.
			if (args != null && args.length() > 0) {
				JSONObject jsonObject = args.optJSONObject(0);
				H5WalletInfo info = new H5WalletInfo();
				info.setUrl(jsonObject.optString("url"));
				info.setMethod(jsonObject.optString("method"));
				try {
					String params = jsonObject.optString("params");
					// Turns a JSON params string into a query string, skipping empty keys and
					// values and URL-encoding values as UTF-8; {"a":"1 2","b":""} becomes "a=1+2".
					if (info.getMethod() != null && !TextUtils.isEmpty(params)) {
						StringBuilder builder = new StringBuilder();
						JSONObject paramsObj = new JSONObject(params);
						Iterator<String> it = paramsObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							if (!TextUtils.isEmpty(key)) {
								String value = paramsObj.optString(key);
								if (!TextUtils.isEmpty(value)) {
									builder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
								}
							}
						}
						// Drops the trailing "&"; when no pair was appended the builder is empty,
						// substring throws, the catch logs it and the URL and params stay as
						// given.
						params = builder.substring(0, builder.length() - 1);
						// The method is compared in lower case: "post" sends params as the body,
						// "get" appends them to the URL, any other method leaves them unused.
						if (TextUtils.equals(info.getMethod().toLowerCase(), "post")) {
							info.setParams(params);
						} else if (TextUtils.equals(info.getMethod().toLowerCase(), "get")) {
							info.setUrl(info.getUrl() + "?" + params);
						}
					}
				} catch (Exception e) {
					MLog.e(e);
				}
				openH5WalletContext = callbackContext;
				WebHelper.intent(context).h5WalletInfo(info).from(From.WEB_WALLET).start();
			}
		} else if (action.equals("h5WalletResult")) {
			result = true;
			try {
				// With a payload, args[0] goes to the stored callback and this call succeeds;
				// without one, both get an empty error. The stored callback is cleared unless an
				// exception interrupts first.
				if (args != null && args.length() > 0) {
					if (openH5WalletContext != null) {
						JSONObject jsonObject = args.optJSONObject(0);
						openH5WalletContext.success(jsonObject);
					}
					callbackContext.success();
				} else {
					if (openH5WalletContext != null) {
						openH5WalletContext.error("");
					}
					callbackContext.error("");
				}
				openH5WalletContext = null;
			} catch (Exception e) {
				MLog.e(e);
			} finally {
				// The activity must implement MideaCommonListener or this cast throws; exit runs
				// whether or not the replies succeeded.
				MideaCommonListener l = (MideaCommonListener) cordova.getActivity();
				if (l != null) {
					l.exit();
				}
			}
		} else if (action.equals("openAppLuckyMoney")) {
			result = true;
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.luckymoney.activity.MainActivity"));
			activity.startActivity(intent);
			callbackContext.success();
		} else if (action.equals("openAppEcard")) {
			result = true;
			WebHelper.intent(activity).identifier("com.branoro.wallet.ecard").from(From.MAIN).start();
			callbackContext.success();
		} else if (action.equals("openAppTransfer")) {
			result = true;
			callbackContext.error("美信4.0不支持该H5插件接口");
		} else if (action.equals("openAppReceipt")) {
			result = true;
			callbackContext.success();
		} else if (action.endsWith("payEcard")) {
			result = true;
			try {
				IWallet wallet = WebAidlManger.getInterface().getIWallet();
				// Recording the Ecard channel is what lets the later payResult reach
				// payEcardContext.
				wallet.setPayChannel(PayChannelType.Ecard);
				H5WalletInfo info = new H5WalletInfo();
				info.setMethod("get");
				// optLong makes a missing amount 0; an amount of 100 gives
				// "accessToken=…&amount=100".
				String params = "accessToken=" + WebAidlManger.getInterface().getIApplication().getAccessToken() + "&amount=" + args.optLong(0);
				if (info.isGetRequest()) {
					info.setUrl(wallet.getPayEcardUrl() + "?" + params);
				} else {
					info.setUrl(wallet.getPayEcardUrl());
					info.setParams(params);
				}
				payEcardContext = callbackContext;
				WebHelper.intent(context).h5WalletInfo(info).from(From.WEB_WALLET).start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (action.endsWith("payResult")) {
			result = true;
			IWallet wallet = WebAidlManger.getInterface().getIWallet();
			try {
				// The reporting call always succeeds first, before the result is routed by
				// channel.
				callbackContext.success();
				switch (wallet.getPayChannel()) {
					case Ecard:
						if (payEcardContext != null) {
							// args[0] is parsed as PayResult JSON; {"result":"1","retinfo":"x"}
							// sends the error "[1]x".
							PayResult payResult = new Gson().fromJson(args.optString(0), PayResult.class);
							if (payResult.isSuccess()) {
								payEcardContext.success();
							} else {
								payEcardContext.error(String.format("[%s]%s", payResult.getResult(), payResult.getRetinfo()));
							}
							payEcardContext = null;
						}
						break;
					case LM:
						// The LM channel hands the raw result to the wallet, while OTHER posts it
						// on EventBus.
						wallet.postPayEvent(args.optString(0));
						break;
					case OTHER:
						WalletPayResultEvent event = new WalletPayResultEvent();
						event.setResult(args.optString(0));
						EventBus.getDefault().post(event);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				MLog.e(e.getMessage());
			} finally {
				MideaCommonListener l = (MideaCommonListener) cordova.getActivity();
				if (l != null) {
					l.exit();
				}
				try {
					// Clearing the channel after every payResult keeps a later result from being
					// routed to the same channel.
					wallet.setPayChannel(null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case FLAG_REQUEST_CODE_TRANSFER:
				// An OK result has its extras copied unchanged into an intent for the transfer
				// activity.
				if (resultCode == Activity.RESULT_OK) {
					Intent intent = new Intent();
					intent.putExtras(data);
					intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.wallet.activity.TransferActivity_"));
					cordova.getActivity().startActivity(intent);
				}
				break;
		}
	}
}
