package com.fenvatia.ocr.core.util;

import android.util.Log;

/**
 * Debug trace of the OCR steps.
 */
public class DebugLog {

	private static final String TAG = "ocr";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
