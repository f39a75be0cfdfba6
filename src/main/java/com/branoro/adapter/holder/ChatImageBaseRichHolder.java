/*
 * Holds an image view inflated on its own from view_rich_image, outside any RecyclerView. It
 * exposes the view through ChatImageHolderInterface, together with a reload tip and a task id,
 * index and parent view that the caller sets.
 */
package com.branoro.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.adapter.ChatImageHolderInterface;
import com.branoro.wrap.R;

public class ChatImageBaseRichHolder implements ChatImageHolderInterface {
    public View layout;
    public ImageView imageView;
    public TextView parentView, reloadTip;
    public String taskId;
    public int index;
    public ChatImageBaseRichHolder(Context context) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied, and the caller decides how the view is attached.
        this.layout = LayoutInflater.from(context).inflate(
                R.layout.view_rich_image, null);
        this.imageView = (ImageView) layout.findViewById(R.id.image_view);
        this.reloadTip = (TextView) layout.findViewById(R.id.tip_reload);
    }

    @Override
    public View getLayout() {
        return layout;
    }

    @Override
    public String getTaskId() {
        // Returns the public field as the caller set it. It is null until then, and parentView
        // behaves the same way.
        return taskId;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public TextView getParentView() {
        return parentView;
    }

}
