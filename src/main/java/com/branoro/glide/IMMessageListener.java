/*
 * Glide request listener for message images that shows a dedicated drawable when the message's
 * file has expired.
 */
package com.branoro.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.wrap.R;

public class IMMessageListener<T> implements RequestListener<IMMessage, T> {
    private ImageView imageView;

    public IMMessageListener(ImageView imageView) {
        this.imageView = imageView;
    }

    public static  <T> IMMessageListener<T> newInstance(ImageView imageView) {
        return new IMMessageListener<>(imageView);
    }

    @Override
    public boolean onException(Exception e, IMMessage model, Target<T> target, boolean isFirstResource) {
        boolean ret = false;
        // Returning true tells Glide the failure is handled, so its own error drawable does not
        // replace chat_image_load_ood; any other failure returns false and Glide handles it as
        // usual.
        if(e instanceof IMMessageFetcher.FileExpireException){
            ret = true;
            imageView.setImageResource(R.drawable.chat_image_load_ood);
        }
        return ret;
    }

    @Override
    public boolean onResourceReady(T resource, IMMessage model, Target<T> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // False lets Glide set the resource on the target as usual.
        return false;
    }

}
