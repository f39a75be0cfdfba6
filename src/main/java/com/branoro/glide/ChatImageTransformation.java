/*
 * Glide transformation that draws a chat image inside a left or right bubble. transform reads the
 * file at imagePath to learn its type and returns GIF resources unchanged. Any other type has its
 * decoded bitmap merged over a nine-patch bubble of width by height, with the side chosen by
 * message.isSender().
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.branoro.common.sdk.util.MideaImageInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.utils.BitmapUtil;
import com.branoro.wrap.R;

public class ChatImageTransformation implements Transformation<Bitmap> {
    private Context context;
    private IMMessage message;
    private int width;
    private int height;
    private String imagePath;
    private BitmapPool bitmapPool;

    public ChatImageTransformation(Context context, IMMessage message, int width, int height, String imagePath) {
        this(Glide.get(context).getBitmapPool());
        this.context = context;
        this.message = message;
        this.width = width;
        this.height = height;
        this.imagePath = imagePath;
    }

    /**
     * Only the five-argument constructor fills context, message and imagePath, which transform
     * reads.
     */
    public ChatImageTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<Bitmap> transform(com.bumptech.glide.load.engine.Resource<Bitmap> resource,
            int outWidth, int outHeight) {
        MideaImageInfo info = MideaImageInfo.getImageInfo(imagePath);
        switch (info.type) {
            case GIF:
                // GIF 保持原样
                break;
            default:
                // outWidth and outHeight are not used; the bubble and the merged result take the
                // width and height given to the constructor.
                Bitmap background = BitmapUtil.getNinePatch(context, message.isSender() ?
                        R.drawable.ic_chat_right_bg : R.drawable.ic_chat_left_bg, width, height);
                Bitmap result = BitmapUtil.mergeBitmap(background, resource.get(), width, height, message.isSender());
                // The merged bitmap is wrapped with the pool so Glide can return it there once it
                // is released.
                resource = BitmapResource.obtain(result, bitmapPool);
                break;
        }
        return resource;
    }

    @Override
    public String getId() {
        // The id reflects the bubble side and the target size.
        return "ChatImageTransformation(sender=" + (message != null && message.isSender())
                + ", width=" + width + ", height=" + height + ")";
    }
}
