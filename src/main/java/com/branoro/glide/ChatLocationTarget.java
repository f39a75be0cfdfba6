/*
 * Glide target that shows a location preview as the background of an ImageView, sized 200 by 90
 * dip. While loading, or after a failure, it shows a placeholder: the default location image
 * merged into the chat bubble together with the location description. A loaded drawable replaces
 * that placeholder. The view is held weakly, and every callback does nothing once it has been
 * collected.
 */
package com.branoro.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.utils.BitmapUtil;
import com.branoro.wrap.R;

import java.lang.ref.WeakReference;

public class ChatLocationTarget extends SimpleTarget<GlideDrawable> {
    /**
     * Weak, so a pending load does not keep the view alive.
     */
    private WeakReference<ImageView> imageViewRef;
    private IMMessage message;
    private int width;
    private int height;
    /**
     * Built on first need and reused by later callbacks on this target.
     */
    private Drawable placeholderDrawable;

    public ChatLocationTarget(ImageView imageView, IMMessage message) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.message = message;
        Context context = imageView.getContext();
        // Converted from dip once at construction and exposed through getWidth and getHeight.
        width = ScreenUtil.getDipNum(context, 200);
        height = ScreenUtil.getDipNum(context, 90);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
        setDrawableBackground(imageViewRef.get(), resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        setDrawableBackground(imageViewRef.get(), createPlaceholderDrawable());
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        setDrawableBackground(imageViewRef.get(), createPlaceholderDrawable());
    }

    /**
     * Returns null once the view is collected. The placeholder is built once per target from its
     * own message and cached in this target.
     */
    private Drawable createPlaceholderDrawable() {
        ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            return null;
        }
        Context context = imageView.getContext();
        Drawable drawable = placeholderDrawable;
        if (drawable == null) {
            Resources resources = context.getResources();
            Bitmap result = BitmapFactory.decodeResource(resources, R.drawable.mc_ic_defalult_location);
            // Filtering is off; the default image is stretched to exactly width by height before
            // merging.
            Bitmap location = Bitmap.createScaledBitmap(result, width, height, false);
            Bitmap content = BitmapUtil.mergeLocationBitmap(
                    BitmapUtil.getNinePatch(context, message.isSender() ?
                            R.drawable.ic_chat_right_bg : R.drawable.ic_chat_left_bg, width, height),
                    location, message.getElementLocation().desc, width, height);

            // The merged bitmap is wrapped with the Glide pool and then unwrapped, so the drawable
            // holds that same bitmap.
            drawable = new BitmapDrawable(resources, BitmapResource.obtain(content, Glide.get(context).getBitmapPool()).get());
            // Later calls on this target return this cached drawable, which matches its message.
            placeholderDrawable = drawable;
        }
        return drawable;
    }

    private void setDrawableBackground(ImageView content, Drawable background) {
        // A collected view or a null placeholder leaves the view untouched.
        if (content == null || background == null) {
            return;
        }
        // setBackground exists from API 16 (JELLY_BEAN); older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            content.setBackground(background);
        } else {
            content.setBackgroundDrawable(background);
        }
        // Padding is cleared so the background fills the whole view.
        content.setPadding(0, 0, 0, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
