/*
 * Adds a loading image view and a loading indicator to the shared chat row. It also records which
 * URL finished loading, so binding code can tell whether the shown image matches imageUrl.
 */
package com.branoro.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.widget.LoadingImageView;
import com.branoro.connect.R;

public class ChatImageHolder extends ChatCellHolder {
    public LoadingImageView imageView;
    public View loadingView;
    public String imageUrl;
    public String loadedUrl;

    public ChatImageHolder(View itemView) {
        super(itemView);
        imageView = (LoadingImageView) itemView.findViewById(R.id.chat_image);
        loadingView = itemView.findViewById(R.id.iv_loading);
        // When the image loads, the indicator hides and loadedUrl takes the value imageUrl has at
        // that moment. imageUrl must therefore be set before the load starts.
        imageView.setOnLoadImageListener(new LoadingImageView.OnLoadImageListener() {
            @Override
            public void onLoad() {
                MLog.i("ChatImageHolder onLoad");
                loadingView.setVisibility(View.GONE);
                loadedUrl = imageUrl;
            }
        });
    }

    public boolean isImageLoaded() {
        // TextUtils.equals handles null: if "a" has loaded and imageUrl is now "b", the result is
        // false, and if both are null it is true.
        return TextUtils.equals(imageUrl, loadedUrl);
    }
}
