/*
 * Adds the file message views to the shared chat row holder: a file icon, labels for name, size
 * and file state, and the enclosing file layout. All their ids come from com.branoro.connect.R.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.connect.R;

public class ChatFileHolder extends ChatCellHolder {
    public ImageView fileImageView;
    public RelativeLayout layoutView;
    /**
     * fileStateView is a TextView for file_state, separate from the inherited ImageView stateView.
     */
    public TextView nameView, sizeView, fileStateView;

    public ChatFileHolder(View itemView) {
        super(itemView);
        fileImageView = (ImageView) itemView.findViewById(R.id.file_image);
        nameView = (TextView) itemView.findViewById(R.id.file_name);
        sizeView = (TextView) itemView.findViewById(R.id.file_size);
        fileStateView = (TextView) itemView.findViewById(R.id.file_state);
        // The cast requires file_layout to be a RelativeLayout in every layout that uses this
        // holder; otherwise construction throws ClassCastException.
        layoutView = (RelativeLayout) itemView.findViewById(R.id.file_layout);
    }
}
