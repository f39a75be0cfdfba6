/*
 * Adds the location preview ImageView, found by the chat_image id, to the shared chat row views.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.branoro.connect.R;

public class ChatLocationHolder extends ChatCellHolder {

    public ImageView imageView;
    public ChatLocationHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.chat_image);
    }
}
