package com.branoro.brcode.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branoro.brcode.R;
import com.branoro.brcode.activity.CaptureFragment;
import com.branoro.brcode.camera.CameraManager;

import java.util.Vector;

/**
 * Runs on the UI thread for CaptureFragment: starts the decode thread and the preview, asks the
 * camera for the next frame after each failed decode, and hands a found code to the fragment.
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureFragment fragment;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats,
								  String characterSet) {
		this.fragment = fragment;
		decodeThread = new DecodeThread(fragment, decodeFormats, characterSet, fragment);
		decodeThread.setMode(fragment.getScanMode());
		decodeThread.start();
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null
					: (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP_KEY);
			fragment.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			// Try again with the next preview frame.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Scans again after a result was shown.
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Switches the decode thread between the two scan modes.
	 */
	public void toggleMode() {
		Message.obtain(decodeThread.getHandler(), R.id.toggle_mode).sendToTarget();
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
