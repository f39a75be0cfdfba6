/*
 * Supplies Glide with the bytes of an image carried by a chat message. A message whose local
 * extras name a file path is read straight from disk. Otherwise the transfer task is looked up,
 * and if it is unfinished, a thumbnail or full download is started. loadData then blocks on a
 * one-shot latch until an EventBus event for that task reports success or error, or until cancel
 * releases it. Expiry surfaces as FileExpireException for the request listener.
 */
package com.branoro.glide;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IMMessageFetcher implements DataFetcher<InputStream> {
    private InputStream inputStream;
    /**
     * Count of one, released once by a result callback or by cancel; after that, await no longer
     * blocks.
     */
    private CountDownLatch latch;
    private IMMessage message;
    private FileManager fileManager;
    private boolean expired;
    private FileStateInfo fileStateInfo;
    /**
     * Volatile because cancel writes these from another thread while loadData runs.
     */
    private volatile Sync sync;
    private volatile boolean cancelled;

    public IMMessageFetcher(IMMessage message) {
        this.message = message;
        fileManager = MIMClient.getManager(FileManager.class);
        latch = new CountDownLatch(1);
    }

    /**
     * A substring test on the raw JSON; loadData then parses the JSON to read the path.
     */
    private boolean isLocalFile(IMMessage message) {
        return message.getMsgLocalExt() != null && message.getMsgLocalExt().contains("extra_file_path");
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        if (isLocalFile(message)) {
            assert message.getMsgLocalExt() != null;
            Gson gson = new Gson();
            // Parsed as a raw Map and the value cast to String. A null map leaves inputStream
            // unset, so null is returned.
            Map map = gson.fromJson(message.getMsgLocalExt(), Map.class);
            if (map != null) {
                String filePath = (String) map.get("extra_file_path");
                inputStream = new FileInputStream(new File(filePath));
            }
        } else {
            // With no task id there is nothing to look up or download, so Glide gets null.
            String taskId = getId();
            if(TextUtils.isEmpty(taskId)) {
                return null;
            }
            fileStateInfo = fileManager.fetchFileInfoByTaskId(taskId);
            // A transfer already in the DONE state skips the download and the wait and goes
            // straight to reading its file path.
            if (fileStateInfo == null ||
                    (fileStateInfo.getTransState() != FileStateInfo.TRANS_STATE.DONE)) {
                expired = false;
                // The listener registers in its constructor, before the download starts below, so
                // a fast completion event is not missed.
                sync = new Sync(taskId, new Callback() {
                    @Override
                    public void onSuccess(FileStateInfo fileStateInfo) {
                        IMMessageFetcher.this.fileStateInfo = fileStateInfo;
                        latch.countDown();
                    }

                    @Override
                    public void onError(int code, FileStateInfo fileStateInfo) {
                        // error code 8 marks an expired file
                        expired = code == 8;
                        // Clearing the info makes the path check below return null for errors
                        // other than expiry.
                        IMMessageFetcher.this.fileStateInfo = null;
                        latch.countDown();
                    }
                });
                // A cancel that ran before sync was assigned could not unregister it, so this
                // check does.
                if (cancelled) {
                    sync.destroy();
                    return null;
                }
                // Downloads the thumbnail when the message is a thumbnail and the task is either
                // unknown or linked to another task; otherwise downloads the full file.
                if (message.isThum() && (fileStateInfo == null ||
                        (fileStateInfo != null && !TextUtils.isEmpty(fileStateInfo.getRelate_task_id())))) {
                    fileManager.downloadThum(message, taskId);
                } else {
                    fileManager.downloadFile(message, taskId);
                }
                // Blocks Glide's worker thread until a callback or cancel counts the latch down.
                latch.await();
            }
            if (expired) {
                throw new FileExpireException();
            }
            if(fileStateInfo == null || TextUtils.isEmpty(fileStateInfo.getFilePath())) {
                return null;
            }
            MessageType.SubType subType = message.getMessageSubType();
            // Only chat images and rich-text messages open the file; other subtypes return the
            // field as it stands.
            if (subType == MessageType.SubType.MESSAGE_CHAT_IMAGE || subType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                String filePath = fileStateInfo.getFilePath();
                inputStream = new FileInputStream(new File(filePath));
                // The stream opened here stays in the field, so cleanup still closes it after a
                // cancel.
                if(cancelled) {
                    return null;
                }
            }
        }
        return inputStream;
    }

    @Override
    public void cleanup() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                MLog.e(e);
            } finally {
                inputStream = null;
            }
        }
    }

    @Override
    public String getId() {
        // Falls back to the serial task id when the message has none; Glide also uses this value
        // as the load's cache identity.
        return TextUtils.isEmpty(message.getTaskId()) ? message.serialTaskId() : message.getTaskId();
    }

    @Override
    public void cancel() {
        // The flag is set before the latch opens, so loadData sees it once released; then the
        // listener is unregistered.
        cancelled = true;
        latch.countDown();
        if(sync != null) {
            sync.destroy();
        }
        try {
            // Pausing the transfer is handed to a background task; a failure to schedule it is
            // only logged.
            CommonApplication.getAppContext().doInBackground(new Runnable() {
                @Override
                public void run() {
                    if(message != null) {
                        fileManager.pause(message.serialTaskId(), message);
                    }
                }
            });
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Thrown out of loadData so IMMessageListener can show the expired-image drawable.
     */
    public static class FileExpireException extends Exception {

    }

    /**
     * Registers on the default EventBus when built, and unregisters after the first matching
     * result or on destroy.
     */
    public static class Sync {
        private String taskId;
        private Callback callback;

        public Sync(String taskId, Callback callback) {
            this.taskId = taskId;
            EventBus.getDefault().register(this);
            this.callback = callback;
        }

        @Subscribe
        public void onEvent(FileErrorEvent event) {
            if(TextUtils.equals(event.getTaskId(), taskId)) {
                callback.onError(event.getCode(), event.getFileStateInfo());
                EventBus.getDefault().unregister(this);
            }
        }

        @Subscribe
        public void onEvent(FileTransProcessEvent event) {
            if(TextUtils.equals(event.getTaskId(), taskId)) {
                // Progress events count as success only once the state reaches DONE.
                if(event.getFileStateInfo().getTransState() == FileStateInfo.TRANS_STATE.DONE) {
                    callback.onSuccess(event.getFileStateInfo());
                    EventBus.getDefault().unregister(this);
                }
            }
        }

        @Subscribe
        public void onEvent(FileTransDoneEvent event) {
            if(TextUtils.equals(event.getTaskId(), taskId)) {
                callback.onSuccess(event.getFileStateInfo());
                EventBus.getDefault().unregister(this);
            }
        }

        public void destroy() {
            EventBus.getDefault().unregister(this);
        }
    }

    interface Callback {
        void onSuccess(FileStateInfo fileStateInfo);
        void onError(int code, FileStateInfo fileStateInfo);
    }
}
