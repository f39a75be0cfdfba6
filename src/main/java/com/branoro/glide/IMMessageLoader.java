/*
 * Connects Glide's IMMessage model to IMMessageFetcher; the Glide module registers it through the
 * factory.
 */
package com.branoro.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.branoro.im.sdk.model.IMMessage;

import java.io.InputStream;

public class IMMessageLoader implements ModelLoader<IMMessage, InputStream>  {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(IMMessage message, int width, int height) {
        return new IMMessageFetcher(message);
    }

    public static class Factory implements ModelLoaderFactory<IMMessage, InputStream> {
        @Override
        public ModelLoader<IMMessage, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new IMMessageLoader();
        }

        /**
         * Nothing to release, since the loader holds no state.
         */
        @Override
        public void teardown() {

        }
    }

}
