package com.branoro.brcode;

import android.content.Context;

import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.decode.ZBarDecoder;

/**
 * Entry point of the barcode module: the application calls init once at start, before any scan
 * screen opens, and tells it which edition (internal or "out") is running.
 */
public class BarcodeManager {

	private static boolean outEdition = false;

	public static void init(Context context) {
		CameraManager.init(context.getApplicationContext());
		ZBarDecoder.loadNativeLibrary();
	}

	public static void setOutEdition(boolean isOutEdition) {
		outEdition = isOutEdition;
	}

	public static boolean isOutEdition() {
		return outEdition;
	}
}
