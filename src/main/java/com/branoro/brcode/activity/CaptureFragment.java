/*
 * Hosts the camera preview of the scan screen in a full-size SurfaceView and ties camera and
 * decoding to the fragment and surface lifecycles. The camera can open only once the surface
 * exists, so onResume either starts at once or waits for surfaceCreated, and onPause stops the
 * decode handler and then releases the camera. The decode side reaches back through getHandler,
 * getScanMode and setScanMode. It delivers codes through handleDecode, which passes them on only
 * if the activity implements OnScanListener.
 */
package com.branoro.brcode.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.decode.CaptureActivityHandler;
import com.branoro.brcode.decode.InactivityTimer;
import com.branoro.brcode.decode.ScanMode;

import java.io.IOException;
import java.util.Vector;

/**
 * The camera preview of the scan screen. Once the preview surface exists it opens the camera and
 * starts decoding; a found code goes to the hosting activity (OnScanListener).
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, ResultPointCallback {

	/**
	 * Implemented by the activity that shows this fragment.
	 */
	public interface OnScanListener {
		void onScanResult(Result result, Bitmap barcode);
	}

	private CaptureActivityHandler handler;
	private SurfaceView surfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it survives a pause, so a resume with a
	 * live surface opens the camera without waiting for a callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * Volatile because the decode thread writes it while other threads read it.
	 */
	private volatile int scanMode = ScanMode.MODE_PRIMARY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init creates the singleton only on its first call, so repeating it here changes nothing
		// if it already ran.
		CameraManager.init(getActivity().getApplicationContext());
		inactivityTimer = new InactivityTimer(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		surfaceView = new SurfaceView(getActivity());
		root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// Without a surface yet, starting the camera waits for surfaceCreated.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			// The decode handler is stopped and dropped before the camera is released, so the next
			// initCamera builds a fresh one.
			handler.quitSynchronously();
			handler = null;
		}
		// The camera is released on each pause and reopened by the next resume.
		CameraManager.get().closeDriver();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException | RuntimeException e) {
			Toast.makeText(getActivity(), com.branoro.R.string.camera_open_failed, Toast.LENGTH_LONG).show();
			return;
		}
		// A handler already present is kept, so a second call does not start a second decoder.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
	}

	public Handler getHandler() {
		return handler;
	}

	public int getScanMode() {
		return scanMode;
	}

	/**
	 * Called from the decode thread when the scan mode was toggled.
	 */
	public void setScanMode(int mode) {
		scanMode = mode;
	}

	/**
	 * Called on the UI thread with a decoded code.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Each result restarts the inactivity timer.
		inactivityTimer.restart();
		// A host that does not implement OnScanListener gets nothing and the result is dropped.
		if (getActivity() instanceof OnScanListener) {
			((OnScanListener) getActivity()).onScanResult(result, barcode);
		}
	}

	/**
	 * Scans again, e.g. after a code the screen could not use.
	 */
	public void restartScan() {
		// Before the camera has opened, or after a pause, there is no handler and nothing happens.
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}
}
