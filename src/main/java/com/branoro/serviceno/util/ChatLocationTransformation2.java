/*
 * Glide transformation that fits a loaded bitmap into a chat bubble: it caps the width at the
 * screen width minus 75 dp, builds a sent or received nine-patch bubble of that size with
 * BitmapUtil2.createNinePatchBitmap, and masks the image into it with BitmapUtil2.applyMask.
 * transform and getId read the context and pushInfo set by the first constructor.
 */
package com.branoro.serviceno.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServicePushInfo;

/**
 * 地址位置转换
 */
public class ChatLocationTransformation2 implements Transformation<Bitmap> {
    private Context context;
    private BitmapPool bitmapPool;
    private ServicePushInfo pushInfo;

    public ChatLocationTransformation2(Context context, ServicePushInfo pushInfo) {
        this(Glide.get(context).getBitmapPool());
        this.context = context;
        this.pushInfo = pushInfo;
    }

    public ChatLocationTransformation2(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bg = resource.get();
        int width = resource.get().getWidth();
        int height = resource.get().getHeight();

        // 屏幕宽度减去75dp为最大宽度
        int maxWidth = ScreenUtil.getDisplayWidth(context) - com.branoro.common.sdk.util.ScreenUtil.dip2px(context, 75.0F);
        // Height scales with width to keep the aspect ratio: 1200x800 with maxWidth 900 becomes
        // 900x600. Narrower images keep their size.
        if (maxWidth < width) {
            height = (int) (maxWidth * 1.0 / width * height);
            width = maxWidth;
        }


        Bitmap bubble = BitmapUtil2.createNinePatchBitmap(context, pushInfo.isSend() ? R.drawable.sn_ic_mc_message_to : R.drawable.sn_ic_mc_message_from, width, height);
        bg = BitmapUtil2.applyMask(bubble, bg, width, height);
        MLog.i("after width,height = " + width + "," + height);
        return BitmapResource.obtain(bg, this.bitmapPool);
    }

    @Override
    public String getId() {
        // The id includes the direction and the max width, so Glide caches sent and received
        // bubbles and different screen widths separately.
        return "ChatLocationTransformation()" + (pushInfo.isSend() ? ".to." : ".from.")
                + (ScreenUtil.getDisplayWidth(context) - ScreenUtil.dip2px(context, 75.0F));
    }
}
