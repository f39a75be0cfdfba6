/*
 * Loads an IM message's image with Glide, optionally at a fixed size, with downloading and failed
 * drawables as placeholder and error. A nested listener object, registered with EventBus only
 * while the view is attached, receives file-transfer events on the main thread. It handles only
 * events whose task id matches the current message. Progress events show the downloading image
 * when nothing is shown yet, done reloads through Glide, and error shows the failed image. setInfo
 * must come before load or refresh to affect the size.
 */
package com.branoro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branoro.connect.R;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.ImageSizeInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The image of an IM message (e.g. inside a rich-text message), loaded through Glide's IM message
 * loader at the size given by setInfo. While attached it follows the file transfer of its task:
 * it shows the downloading image meanwhile, reloads once the file arrived and shows the failed
 * image on an error.
 */
public class MideaGlideImageView extends ImageView {

    /**
     * Both the Glide source and the task id used to filter events; while null, refresh does
     * nothing and no event matches.
     */
    private IMMessage message;
    /**
     * Only read in refresh, so a change shows after the next load or refresh.
     */
    private ImageSizeInfo info;
    /**
     * A separate subscriber object; its methods reach this view's fields and methods through the
     * inner class.
     */
    private final FileEventListener fileEventListener = new FileEventListener();

    public MideaGlideImageView(Context context) {
        super(context);
    }

    public MideaGlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(ImageSizeInfo info) {
        this.info = info;
    }

    public void load(IMMessage message) {
        this.message = message;
        refresh();
    }

    /**
     * Loads the message's image again.
     */
    public void refresh() {
        if (message == null) {
            return;
        }
        // A size override is used only when both sides are positive; otherwise Glide sizes the
        // image from the view itself.
        if (info != null && info.getWidth() > 0 && info.getHeight() > 0) {
            // SOURCE caches the original downloaded data on disk, and dontAnimate swaps
            // placeholder and image without a crossfade.
            Glide.with(getContext()).load(message)
                    .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading9)
                    .error(R.drawable.chat_image_download_failed)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .override(info.getWidth(), info.getHeight())
                    .into(this);
        } else {
            Glide.with(getContext()).load(message)
                    .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading9)
                    .error(R.drawable.chat_image_download_failed)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws when a subscriber registers twice, so the check covers repeated
        // attaches.
        if (!EventBus.getDefault().isRegistered(fileEventListener)) {
            EventBus.getDefault().register(fileEventListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops a view that is off screen from receiving events, and lets
        // the bus drop its reference until the next attach.
        EventBus.getDefault().unregister(fileEventListener);
        super.onDetachedFromWindow();
    }

    private boolean isOwnTask(String taskId) {
        // TextUtils.equals treats two nulls as equal, so a message with no task id matches an
        // event with no task id.
        return message != null && TextUtils.equals(message.getTaskId(), taskId);
    }

    public class FileEventListener {

        /**
         * MAIN mode delivers on the UI thread, so the handlers can touch the view directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventPre(FileTransFileInfoEvent event) {
            // Only sets the downloading image when nothing is shown, so an image Glide already
            // placed is not replaced.
            if (isOwnTask(event.getTaskId()) && getDrawable() == null) {
                setImageResource(com.branoro.wrap.R.drawable.chat_image_downloading9);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLoading(FileTransProcessEvent event) {
            if (isOwnTask(event.getTaskId()) && getDrawable() == null) {
                setImageResource(com.branoro.wrap.R.drawable.chat_image_downloading9);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDone(FileTransDoneEvent event) {
            if (isOwnTask(event.getTaskId())) {
                // The file now exists, so a new Glide load can show it in place of the
                // placeholder.
                refresh();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventError(FileErrorEvent event) {
            if (isOwnTask(event.getTaskId())) {
                // Unlike progress events, an error replaces whatever drawable is currently shown.
                setImageResource(R.drawable.chat_image_download_failed);
            }
        }
    }
}
