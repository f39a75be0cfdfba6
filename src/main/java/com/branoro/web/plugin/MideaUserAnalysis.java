package com.branoro.web.plugin;

import android.os.RemoteException;

import com.branoro.web.ICountly;
import com.branoro.web.WebAidlManger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MideaUserAnalysis extends CordovaPlugin {

	/**
	 * Executes the request.
	 *
	 * @param action          The action to execute.
	 * @param argsStr         JSON array string of arguments for the plugin.
	 * @param callbackContext The callback id used when calling back into JavaScript.
	 * @return Always true.
	 */
	@Override
	public boolean execute(String action, String argsStr, CallbackContext callbackContext) throws JSONException {
		if (action.equals("upLoadUserAnalysisData")) {
			JSONArray args = new JSONArray(argsStr);
			if (args.length() >= 6) {
				String[] data = new String[args.length()];
				for (int i = 0; i < args.length(); i++) {
					data[i] = args.getString(i);
				}
				ICountly countly = WebAidlManger.getInterface().getICountly();
				if (countly != null) {
					try {
						countly.h5Action(data[0], data[1], data[2], data[3],data[4],data[5]);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}
}
