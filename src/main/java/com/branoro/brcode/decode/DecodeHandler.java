/*
 * Decodes camera frames on the decode thread's looper and posts each outcome to the capture
 * fragment's handler as success or failure. The Decoder is chosen by device model. A quit message
 * stops the looper, which ends the thread. A toggle message flips the scan mode and reports the
 * new mode to the fragment.
 */
package com.branoro.brcode.decode;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.branoro.brcode.R;
import com.branoro.brcode.activity.CaptureFragment;

import java.util.Hashtable;

final class DecodeHandler extends Handler {
	private final CaptureFragment fragment;

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private Decoder decoder;
	private Hashtable<DecodeHintType, Object> hints;
	public int mode = ScanMode.MODE_PRIMARY;

	DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
		this.hints = hints;
		initDecoder();
		this.fragment = fragment;
	}

	DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints, int mode) {
		this.mode = mode;
		this.hints = hints;
		initDecoder();
		this.fragment = fragment;
	}

	public void setMode(int mode) {
		this.mode = mode;
		initDecoder();
	}

	/**
	 * Only these two models get a ZXing decoder built from the hints. The mode field plays no part
	 * in the choice.
	 */
	private void initDecoder() {

		// These two device models use ZXing, all others use ZBar
		if (Build.MODEL.equalsIgnoreCase("MHA-AL00") || Build.MODEL.equalsIgnoreCase("LON-AL00")) {
			decoder = new ZXingDecoder(hints);
		} else {
			decoder = new ZBarDecoder();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			// The frame bytes travel in obj, the width in arg1 and the height in arg2.
			decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			Looper.myLooper().quit();
		} else if (message.what == R.id.toggle_mode) {
			// Primary becomes secondary, and any other value becomes primary.
			if (mode == ScanMode.MODE_PRIMARY)
				mode = ScanMode.MODE_SECONDARY;
			else
				mode = ScanMode.MODE_PRIMARY;
			if (fragment != null)
				fragment.setScanMode(mode);
		}

	}

	private void decodeFrame(byte[] data, int width, int height) {

		long start = System.currentTimeMillis();
		Result ret = decoder.decode(data, width, height);

		if (ret != null) {

			long end = System.currentTimeMillis();
			Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + ret.toString());
			// Successes carry the Result as obj and go to the fragment's handler, so they are
			// handled on that handler's thread.
			Message msg = Message.obtain(fragment.getHandler(), R.id.decode_succeeded, ret);

			// Only the ZXing path keeps a luminance source, so only that path attaches a rendered
			// bitmap of the decoded frame.
			if(decoder instanceof ZXingDecoder && ((ZXingDecoder)decoder).getSource() != null){
				Bundle bundle = new Bundle();
				bundle.putParcelable(DecodeThread.BARCODE_BITMAP_KEY, ((ZXingDecoder)decoder).getSource().renderBitmap());
				msg.setData(bundle);
			}
			msg.sendToTarget();

		} else {
			Message msg = Message.obtain(fragment.getHandler(), R.id.decode_failed);
			msg.sendToTarget();
		}

	}

}
