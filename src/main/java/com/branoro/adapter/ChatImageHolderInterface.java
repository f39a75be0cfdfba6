package com.branoro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A chat image slot that an image loader fills: its layout, the task id it currently shows, the
 * image view and the text view that contains it.
 */
public interface ChatImageHolderInterface {

    View getLayout();

    String getTaskId();

    ImageView getImageView();

    TextView getParentView();
}
