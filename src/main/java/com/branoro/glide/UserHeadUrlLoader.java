/*
 * Registers UserHeadInfo as a Glide model. The factory builds a loader that holds the context, and
 * each getResourceFetcher call creates a new UserHeadDataFetcher for the model with no extra
 * request headers. The requested width and height are not passed on.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.branoro.model.UserHeadInfo;

public class UserHeadUrlLoader implements ModelLoader<UserHeadInfo, Bitmap> {

    private Context context;

    public UserHeadUrlLoader(Context context) {
        this.context = context;
    }

    @Override
    public DataFetcher<Bitmap> getResourceFetcher(UserHeadInfo model, int width, int height) {
        return new UserHeadDataFetcher(context, model, null);
    }


    public static class Factory implements ModelLoaderFactory<UserHeadInfo, Bitmap> {
        @Override
        public ModelLoader<UserHeadInfo, Bitmap> build(Context context, GenericLoaderFactory factories) {
            return new UserHeadUrlLoader(context);
        }

        @Override
        public void teardown() {
        }

    }
}
