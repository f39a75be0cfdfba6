/*
 * Runs a full-screen camera preview. Once the preview starts it enables a shoot button, takes one
 * JPEG, and runs recognition on a worker thread. The result comes back on the UI thread, where the
 * activity's result is set and it finishes. Subclasses replace only the engine call and the output
 * file name. The camera is opened when the surface is created and released on pause or when the
 * surface is destroyed.
 */
package com.branoro.web.finace.identification;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.activity.BaseActivity;
import com.fenvatia.android.image.CardRecognizer;
import com.fenvatia.android.result.CardResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Photographs an ID card and reads it with the card engine (CardRecognizer). A card that was read
 * is written as JSON to URL.CACHE_PATH/EXIDCardResult, where MideaFinancePlugin picks it up after
 * RESULT_OK; an engine that refuses (licence) or a card that could not be read ends with
 * RESULT_CANCELED and a message.
 */
public class IdCardActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Not null only between a successful surfaceCreated and releaseCamera; takePicture relies on
	 * that check.
	 */
	private Camera camera;
	private SurfaceView surfaceView;
	private Button shoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the base class already sees it while its own onCreate
		// runs.
		noActionBar = true;
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shoot = new Button(this);
		shoot.setText("拍照");
		// Stays disabled until surfaceCreated has a running preview, so a click cannot reach
		// takePicture without a camera.
		shoot.setEnabled(false);
		shoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
		root.addView(shoot, params);
		setContentView(root);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open returns null when there is no back camera; the next line then throws a
			// NullPointerException, which the catch below handles like a busy camera.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Rotates only the preview for portrait use; the JPEG bytes handed to the engine keep
			// the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			shoot.setEnabled(true);
		} catch (IOException | RuntimeException e) {
			// Any failure to open or start the camera ends the activity at once with
			// RESULT_CANCELED.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing in onPause frees the camera even if the surface outlives the pause; the null
		// check in releaseCamera makes a later surfaceDestroyed call do nothing.
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	void takePicture() {
		if (camera == null) {
			return;
		}
		// Disabled so a second tap cannot start another capture while this one is pending; the
		// activity finishes after the result, so the button is never enabled again.
		shoot.setEnabled(false);
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] jpeg, Camera c) {
				// Recognition runs off the main thread; onRecognized shows toasts and finishes the
				// activity, so it is posted back with runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final CardResult result = recognize(jpeg);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onRecognized(result);
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Default engine for ID cards; BankMainActivity overrides this and resultFileName to read bank
	 * cards with the same flow.
	 */
	protected CardResult recognize(byte[] jpeg) {
		return new CardRecognizer().recognizeCard(getApplicationContext(), jpeg, null);
	}

	protected String resultFileName() {
		return "EXIDCardResult";
	}

	void onRecognized(CardResult result) {
		// Only RESULT_TYPE_ONE counts as a card that was read; every other code takes the else
		// branch.
		if (result.getResultCode() == CardRecognizer.RESULT_TYPE_ONE) {
			try {
				File file = new File(URL.CACHE_PATH, resultFileName());
				// Creates the cache folder on first use; its false return when the folder already
				// exists is ignored.
				file.getParentFile().mkdirs();
				try (FileWriter writer = new FileWriter(file)) {
					writer.write(result.toJson().toString());
				}
				setResult(Activity.RESULT_OK);
			} catch (Exception e) {
				// Any write or JSON failure cancels without a message, whereas a card that was not
				// read shows a toast.
				setResult(Activity.RESULT_CANCELED);
			}
		} else {
			int code = result.getResultCode();
			// Codes SEVEN, EIGHT and NINE get the engine-refused message; any other code gets the
			// plain failure message.
			boolean refused = code == CardRecognizer.RESULT_TYPE_SEVEN || code == CardRecognizer.RESULT_TYPE_EIGHT
					|| code == CardRecognizer.RESULT_TYPE_NINE;
			Toast.makeText(this, refused ? "识别引擎未授权" : "识别失败", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
		}
		// Reached on every path, so each capture ends the activity after exactly one attempt.
		finish();
	}
}
