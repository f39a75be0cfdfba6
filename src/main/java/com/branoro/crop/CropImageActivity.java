/*
 * onCreate reads the path, ratio and output extras, decodes the picture, computes cropRect once
 * with centerRect, and shows a marked copy above cancel and OK buttons. OK runs onSaveClicked,
 * which cuts cropRect from the unmarked bitmap, may rescale it, and overwrites the source file as
 * JPEG at quality 90. An undecodable picture, a failed write and cancel all end with
 * RESULT_CANCELED.
 */
package com.branoro.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.commonui.activity.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the picture at extra "image-path" to the aspect ratio aspectX:aspectY (the largest such
 * rectangle in the middle, marked on the picture), scales it to outputX x outputY when given, and
 * writes it back to the same path, which it returns as "image-path".
 */
public class CropImageActivity extends BaseActivity {

	public static final String IMAGE_PATH = "image-path";

	private String imagePath;
	private Bitmap bitmap;
	private Rect cropRect;
	private int outputX;
	private int outputY;
	private boolean scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noActionBar = true;
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra(IMAGE_PATH);
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		outputX = intent.getIntExtra("outputX", 0);
		outputY = intent.getIntExtra("outputY", 0);
		// Defaults to true when absent, which makes any given output size apply exactly.
		scale = intent.getBooleanExtra("scale", true);
		bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		cropRect = centerRect(bitmap.getWidth(), bitmap.getHeight(), aspectX, aspectY);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(marked());
		// Height 0 with weight 1: the picture takes all the height left above the button row.
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(this);
		Button discard = new Button(this);
		discard.setText(android.R.string.cancel);
		discard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		buttons.addView(discard, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * The largest rectangle of the given ratio centred in width x height; the whole picture when
	 * no ratio is given.
	 */
	static Rect centerRect(int width, int height, int aspectX, int aspectY) {
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			// Products are computed in long so that size times ratio cannot overflow int. If the
			// picture is wider than the ratio, keep its height, else keep its width. 400x300 at
			// 1:1 gives Rect(50, 0, 350, 300); at 16:9 the height is 400*9/16 = 225 with top 37,
			// giving Rect(0, 37, 400, 262).
			if ((long) width * aspectY > (long) height * aspectX) {
				// Integer division rounds down, so the rectangle always fits inside the picture.
				cropWidth = height * aspectX / aspectY;
			} else {
				cropHeight = width * aspectY / aspectX;
			}
		}
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		return new Rect(left, top, left + cropWidth, top + cropHeight);
	}

	private Bitmap marked() {
		// A mutable copy carries the frame, so bitmap stays unmarked for the crop.
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(copy);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// Scales with the picture so the frame stays visible after FIT_CENTER shrinks it: 1000px
		// wide gives 5, narrow pictures get 2.
		paint.setStrokeWidth(Math.max(2, copy.getWidth() / 200));
		canvas.drawRect(cropRect, paint);
		return copy;
	}

	void onSaveClicked() {
		Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		// Applies only when both output sizes are set. With scale on, the crop is resized to
		// exactly outputX x outputY, whatever its ratio. With scale off, only a crop larger than
		// the output on either side is resized: 300x300 to 200x200 is resized, 150x150 is kept.
		if (outputX > 0 && outputY > 0 && (scale || cropped.getWidth() > outputX || cropped.getHeight() > outputY)) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(imagePath);
			// compress returning false counts as a failed write.
			if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException();
		} catch (IOException e) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		Intent data = new Intent();
		data.putExtra(IMAGE_PATH, imagePath);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
