/*
 * Cordova plugin that opens document viewers from the web layer. "showPdf" reads a list of URLs
 * and starts a PDF display activity without waiting for a result. "showTxt" starts a text display
 * activity for result, so that a cancelled viewer can be reported through the callback kept in
 * mCallbackContext. Every call to execute replaces that kept callback.
 */
package com.branoro.web.plugin;

import android.content.ComponentName;
import android.content.Intent;

import com.branoro.common.sdk.log.MLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfPlugin extends MideaUserPlugin {

	/**
	 * Limits how many entries of data are read; for example, 600 objects yield only the first 500
	 * URLs.
	 */
	private static final int MAX_PAGE_SIZE = 500;
	

	static final int QRC = 1025;
	CallbackContext mCallbackContext;
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	public PdfPlugin() {
		super();
	}

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		mCallbackContext = callbackContext;
		if (action.equals("showPdf")) {
			List<String> pdfs = null;
			if (data != null) {
				try {
					pdfs = new ArrayList<String>(data.length());
					for (int i = 0; i < data.length() && i < MAX_PAGE_SIZE; i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        // optString gives an empty string for an entry without "url", so such
                        // entries still take a place in the list.
                        pdfs.add(jsonObject.optString("url"));

					}
				} catch (Exception e) {
					// A non-object entry makes getJSONObject throw; the error callback is sent,
					// but pdfs already exists, so the viewer below still starts with the URLs read
					// before that entry.
					MLog.e(e);

					JSONObject json = new JSONObject();
					json.put("result", false);
					json.put("msg", e);
					callbackContext.error(json);
				}
			}
			if (pdfs != null) {
				Intent intent = new Intent();
				ComponentName componentName = new ComponentName(cordova.getActivity(),"com.branoro.activity.PdfDisplayActivity");
				intent.setComponent(componentName);
				intent.putExtra("pdfs", (ArrayList<String>) pdfs);
				cordova.getActivity().startActivity(intent);
			}
			// showPdf returns here and never reaches the superclass's execute.
			return true;
		} else if (action.equals("showTxt")) {
			if (data != null) {
				try {
					// Only the first element is read; a missing element makes getJSONObject throw,
					// which leads to the error callback.
					JSONObject params = data.getJSONObject(0);
					String url = params.optString("url");
					String title = params.optString("title");
					String identifier = params.optString("identifier");

					cordova.setActivityResultCallback(this);

					Intent intent = new Intent(cordova.getActivity().getPackageName()+".TxtDisplayActivity");
					intent.putExtra("txt_identifier", identifier);
					intent.putExtra("txt_title", title);
					intent.putExtra("txt_url", url);
					cordova.startActivityForResult(this, intent, QRC);
					
				} catch (Exception e) {
					JSONObject json = new JSONObject();
					json.put("result", false);
					json.put("msg", e);
					callbackContext.error(json);
				}
			}
		}
		// showTxt and any other action fall through to the superclass, and its result is returned.
		return super.execute(action, data, callbackContext);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 读取结果回调
	    if(resultCode==cordova.getActivity().RESULT_CANCELED && requestCode==QRC){
	    	if (mCallbackContext!=null) {
	    		mCallbackContext.error("打开失败");
			}
	    }
	    super.onActivityResult(requestCode, resultCode, intent);
	}
}
