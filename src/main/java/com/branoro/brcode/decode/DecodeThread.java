/*
 * Owns the background thread that decodes frames. The constructor builds the decode hints, run()
 * prepares a looper and creates a DecodeHandler bound to it, and getHandler() blocks until that
 * handler exists. Because of the latch, messages can only be posted after run() has started.
 */
package com.branoro.brcode.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.branoro.brcode.activity.CaptureFragment;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {
	public static final String BARCODE_BITMAP_KEY = "barcode_bitmap";

	private final CaptureFragment fragment;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch latch;
	private int mode = ScanMode.MODE_PRIMARY;

	DecodeThread(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet,
				 ResultPointCallback resultPointCallback) {

		this.fragment = fragment;
		latch = new CountDownLatch(1);

		hints = new Hashtable<DecodeHintType, Object>(3);

		// With no formats given, the hints default to the 1D, QR code and Data Matrix sets.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);

		}

		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		
		// The callback must not be null, because Hashtable rejects null values. The character set
		// is checked above for the same reason.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

	}

	/**
	 * This only affects a handler that has not been created yet, since run() reads mode once.
	 */
	public void setMode(int mode){
				
		this.mode = mode;
		
	}

	Handler getHandler() {
		try {
			// If the wait is interrupted, handler is returned as it stands and can still be null.
			latch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(fragment, hints,mode);
		latch.countDown();
		Looper.loop();
	}

}
