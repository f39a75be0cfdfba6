package com.branoro.brcode.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.Result;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.activity.WebActivity;
import com.branoro.brcode.decode.FinishListener;

/**
 * The scan screen. Opened with extra "from" = "1" (by a page's scan action) it returns the code
 * as SCAN_RESULT / SCAN_RESULT_TYPE; otherwise it acts on the code itself: a colleague's card
 * ("<package>#chat#<uid>") opens the card, a group card ("<package>#groupchat#<sid>") opens the
 * join screen, a web address opens in the web screen, any other text is shown.
 */
public class CaptureActivity extends BaseActivity implements CaptureFragment.OnScanListener {

	public static final String FROM_PLUGIN = "1";

	private static final String IDENTITY_KEY = "X-IDENTITY:";
	private static final String CHAT = "#chat#";
	private static final String GROUP_CHAT = "#groupchat#";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.branoro.R.layout.activity_capture);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(com.branoro.R.id.capture_preview, new CaptureFragment())
					.commit();
		}
	}

	@Override
	public void onScanResult(Result result, Bitmap barcode) {
		String text = result.getText();
		if (FROM_PLUGIN.equals(getIntent().getStringExtra("from"))) {
			Intent data = new Intent();
			data.putExtra("SCAN_RESULT", text);
			data.putExtra("SCAN_RESULT_TYPE", result.getBarcodeFormat().toString());
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		String identity = getIdentity(text);
		String packageName = getPackageName();
		if (identity.startsWith(packageName + CHAT)) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(this, "com.branoro.activity.VCardActivity"));
			intent.putExtra("uid", identity.substring((packageName + CHAT).length()));
			startActivity(intent);
			finish();
		} else if (identity.startsWith(packageName + GROUP_CHAT)) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(this, "com.branoro.activity.GroupJoinActivity"));
			intent.putExtra("sid", identity.substring((packageName + GROUP_CHAT).length()));
			startActivity(intent);
			finish();
		} else if (isWebAddress(text)) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra(WebActivity.URL_EXTRA, text.trim());
			startActivity(intent);
			finish();
		} else {
			FinishListener finish = new FinishListener(this);
			new AlertDialog.Builder(this)
					.setMessage(text)
					.setPositiveButton(android.R.string.ok, finish)
					.setOnCancelListener(finish)
					.show();
		}
	}

	/**
	 * The X-IDENTITY field of a vCard (see VCardUtil.createVcardData), else the text itself.
	 */
	static String getIdentity(String text) {
		for (String line : text.split("\r?\n")) {
			if (line.startsWith(IDENTITY_KEY)) {
				return line.substring(IDENTITY_KEY.length()).trim()
						.replace("\\;", ";").replace("\\,", ",").replace("\\\\", "\\");
			}
		}
		return text.trim();
	}

	static boolean isWebAddress(String text) {
		String lower = text.trim().toLowerCase();
		return (lower.startsWith("http://") || lower.startsWith("https://")) && lower.indexOf(' ') < 0;
	}
}
