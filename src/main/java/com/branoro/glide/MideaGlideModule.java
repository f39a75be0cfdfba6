/*
 * Glide setup applied at startup: enlarges the memory caches, picks where the disk cache lives,
 * and routes both URLs and chat messages through this package's loaders.
 */
package com.branoro.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.wrap.R;

import java.io.InputStream;

public class MideaGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory but dropping alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize  = calculator.getBitmapPoolSize();
        // Both sizes are twice the calculator's device-based defaults; for example, a 20 MB
        // default becomes 40 MB.
        int customMemoryCacheSize  = defaultMemoryCacheSize * 2;
        int customBitmapPoolSize   = defaultBitmapPoolSize  * 2;
        MLog.d("MideaGlideModule#applyOptions customMemoryCacheSize=" + customMemoryCacheSize +" customBitmapPoolSize=" + customBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        if (FileUtil.isExistSDCard()) {
            // Uses the external cache when an SD card exists and the internal one otherwise. Both
            // use the same directory name and the same size limit in bytes.
            builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "ImageCacheDisk", 1073741824));
        }else {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "ImageCacheDisk", 1073741824));
        }
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Glide keeps its request under this id instead of the view's default tag, leaving that
        // tag free. Glide rejects this call once any ViewTarget has used a tag, so it must run
        // first.
        ViewTarget.setTagId(R.id.glide_tag);
        // GlideUrl loads go over OkHttp instead of Glide's default network stack.
        registry.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory());
        registry.register(IMMessage.class, InputStream.class, new IMMessageLoader.Factory());
    }


}
