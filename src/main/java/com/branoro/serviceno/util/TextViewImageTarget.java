/*
 * Glide target that shows a chat image as a TextView's background, with nine-patch placeholders
 * while loading and after a failure. The constructor measures the local file at path with
 * BitmapUtil2.getImageSize, bounded by the chat image dimension resources, and getWidth/getHeight
 * return that pair. The view is held weakly, so callbacks after it is gone do nothing, and
 * placeholders come from a static weak cache shared by all instances.
 */
package com.branoro.serviceno.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.branoro.serviceno.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TextViewImageTarget extends SimpleTarget {

	public static final int DOWNLOADING_TAG = -2;
	public static final int FAILED_TAG = -3;
	private WeakReference<TextView> viewRef;
	private IntPair imageSize;
	/**
	 * Keyed by DOWNLOADING_TAG or FAILED_TAG; values are weak, so an entry can be cleared by
	 * garbage collection and is then reloaded on the next call.
	 */
	private static final Map<Integer, WeakReference<Drawable>> drawableCache = new HashMap();
	private Context context;

	@Override
	public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
		// The raw SimpleTarget passes the resource untyped; the cast means this target works only
		// with GlideDrawable loads.
		setDrawable((GlideDrawable) resource, glideAnimation);
	}

	public TextViewImageTarget(TextView view, String path) {
		this.viewRef = new WeakReference(view);
		this.context = view.getContext();
		int maxSize = Math.round(this.context.getResources().getDimension(R.dimen.chat_image_max_size));
		int minSize = Math.round(this.context.getResources().getDimension(R.dimen.chat_image_min_size));
		this.imageSize = BitmapUtil2.getImageSize(path, maxSize, minSize);
	}

	public void setDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
		applyBackground(this.viewRef.get(), resource);
	}

	private void applyBackground(TextView view, Drawable drawable) {
		if (view != null && drawable != null) {
			// setBackground exists from API 16; older releases use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}

			// A nine-patch background sets the view's padding from its content area; resetting it
			// to zero lets the image fill the whole view.
			view.setPadding(0, 0, 0, 0);
		}

	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		Drawable failedDrawable = this.getFailedDrawable();
		this.applyBackground(this.viewRef.get(), failedDrawable);
	}

	@Override
	public void onLoadStarted(Drawable placeholderDrawable) {
		Drawable imgDrawable = this.getDownloadingDrawable();
		this.applyBackground(this.viewRef.get(), imgDrawable);
	}

	public int getWidth() {
		return this.imageSize.getFirst();
	}

	public int getHeight() {
		return this.imageSize.getSecond();
	}

	public Drawable getFailedDrawable() {
		int res = R.drawable.chat_image_download_failed9;
		return this.loadDrawable(res, FAILED_TAG);
	}

	public Drawable getDownloadingDrawable() {
		int res = R.drawable.chat_image_downloading9;
		return this.loadDrawable(res, DOWNLOADING_TAG);
	}

	public Drawable loadDrawable(int resId, int tagId) {
		Drawable drawable = getCachedDrawable(tagId);
		if (drawable == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawable = this.context.getDrawable(resId);
			} else {
				drawable = this.context.getResources().getDrawable(resId);
			}

			// The loaded Drawable stays cached for this tag while it is reachable; each view
			// receives its own instance built from it.
			cacheDrawable(tagId, drawable);
		}

		// newDrawable gives each caller separate bounds and state; a drawable without constant
		// state is returned as the cached instance itself.
		Drawable.ConstantState state = drawable.getConstantState();
		return state != null ? state.newDrawable(this.context.getResources()) : drawable;
	}

	public static Drawable getCachedDrawable(Integer tagId) {
		WeakReference ref = (WeakReference) drawableCache.get(tagId);
		return ref != null ? (Drawable) ref.get() : null;
	}

	public static void cacheDrawable(Integer tagId, Drawable drawable) {
		drawableCache.put(tagId, new WeakReference(drawable));
	}
}
