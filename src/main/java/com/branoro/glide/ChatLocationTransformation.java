/*
 * Glide transformation for location messages. It draws the loaded map image and the location
 * description onto a left or right chat bubble of width by height, with the side chosen by
 * message.isSender(), and returns the result as a pooled resource.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.utils.BitmapUtil;
import com.branoro.wrap.R;

public class ChatLocationTransformation implements Transformation<Bitmap> {

    private Context context;
    private IMMessage message;
    private int width;
    private int height;
    private BitmapPool bitmapPool;

    public ChatLocationTransformation(Context context, IMMessage message, int width, int height) {
        this(Glide.get(context).getBitmapPool());
        this.context = context;
        this.message = message;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves context and message null; transform and getId both read message, and the
     * four-argument constructor is the one that fills it.
     */
    public ChatLocationTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<Bitmap> transform(com.bumptech.glide.load.engine.Resource<Bitmap> resource,
            int outWidth, int outHeight) {
        // outWidth and outHeight are not used; every result is width by height.
        Bitmap location = BitmapUtil.getNinePatch(context, message.isSender() ?
                R.drawable.ic_chat_right_bg : R.drawable.ic_chat_left_bg, width, height);
        Bitmap content = BitmapUtil.mergeLocationBitmap(location, resource.get(), message.getElementLocation().desc, width, height);
        return BitmapResource.obtain(content, bitmapPool);
    }

    @Override
    public String getId() {
        // The id covers the sender side, the location description and the size.
        return "ChatLocationTransformation(" + message.isSender() + "," + message.getElementLocation().desc
                + "," + width + "," + height + ")";
    }
}
