/*
 * Glide target that loads a chat image into a reusable holder and resizes the holder's layout at
 * each stage: the loading size, the failed size, or the size computed from the image file. Each
 * callback acts only while the holder's task id still equals the one given here, so a holder
 * rebound to another task ignores late callbacks from this load.
 */
package com.branoro.glide;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.branoro.adapter.ChatImageHolderInterface;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.BitmapUtil;

public class ChatRichImageTarget extends SimpleTarget<GlideDrawable> {
    private Drawable loadingDrawable;
    private Drawable failedDrawable;

    private int loadingWidth;
    private int loadingHeight;

    private int failedWidth;
    private int failedHeight;

    private ChatImageHolderInterface holder;
    private String taskId;
    private ImageSizeInfo imageSize;

    public ChatRichImageTarget(ChatImageHolderInterface holder, String path, String taskId) {
        this.holder = holder;
        this.taskId = taskId;
        // The layout takes the size computed from path at once; onLoadStarted may then replace it
        // with the loading size.
        this.imageSize = BitmapUtil.calcImageSize(path);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(imageSize.getWidth(), imageSize.getHeight());
        holder.getLayout().setLayoutParams(lp);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
        if (holder.getTaskId().equals(taskId)) {
            holder.getImageView().setImageDrawable(resource);
            // Restores the computed size, since onLoadStarted switched the layout to the loading
            // size.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(imageSize.getWidth(), imageSize.getHeight());
            holder.getLayout().setLayoutParams(lp);
            // The parent view is invalidated so it redraws with the new size.
            holder.getParentView().invalidate();
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (holder.getTaskId().equals(taskId)) {
            holder.getImageView().setImageDrawable(failedDrawable);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(failedWidth, failedHeight);
            holder.getLayout().setLayoutParams(lp);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (holder.getTaskId().equals(taskId)) {
            holder.getImageView().setImageDrawable(loadingDrawable);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(loadingWidth, loadingHeight);
            holder.getLayout().setLayoutParams(lp);
        }
    }

    /**
     * Call this before the load starts; otherwise the loading drawable is null and the layout
     * becomes 0 by 0 while loading.
     */
    public void setLoadingInfo(Drawable loadingDrawable, int loadingWidth, int loadingHeight) {
        this.loadingDrawable = loadingDrawable;
        this.loadingWidth = loadingWidth;
        this.loadingHeight = loadingHeight;
    }

    /**
     * The same rule holds for failures: unset values give a null drawable and a 0 by 0 layout.
     */
    public void setFailedInfo(Drawable failedDrawable, int failedWidth, int failedHeight) {
        this.failedDrawable = failedDrawable;
        this.failedWidth = failedWidth;
        this.failedHeight = failedHeight;
    }
}
