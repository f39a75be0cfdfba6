/*
 * Describes a failed file or image transfer. It adds an error code and a flag for server versus
 * local origin to the task, state and message held by FileEvent. A static table maps server codes
 * to descriptions, and getDes turns the code into one readable line. The nested Builder fills a
 * single event through chained calls.
 */
package com.branoro.im.sdk.events;

import android.util.SparseArray;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * 文件/图片传输错误事件
 */
public class FileErrorEvent extends FileEvent{

    // 服务器错误码对应的描述
    private static final SparseArray<String> descriptions = new SparseArray<String>();

    static{
        // Keys 0 to 10 and 12 are present and 11 has no entry; buildAutoError relies on which keys
        // exist.
        descriptions.put(0, "成功");
        descriptions.put(1, "未知错误");
        descriptions.put(2, "任务不在任务列表中");
        descriptions.put(3, "用户非法");
        descriptions.put(4, "创建任务失败");
        descriptions.put(5, "打开文件失败");
        descriptions.put(6, "内存分配失败");
        descriptions.put(7, "任务正在运行");
        descriptions.put(8, "文件/图片已过期");
        descriptions.put(9, "上传分包失败");
        descriptions.put(10, "文件查找失败");
        descriptions.put(12, "任务正在上传，不能下载");
    }

    public String getDes() {
        String desc ="";
        try {
            // Remote codes are looked up in the table. Local codes are used as Android string
            // resource ids, and any exception on either path falls back to the unknown-error text.
            desc =remote?descriptions.get(code):MIMClient.getContext().getResources().getString(code);
        } catch (Exception e) {
            e.printStackTrace();
            desc = "未知错误";
        }
        // For example, remote with code 5 yields the server-error prefix, a colon, the
        // open-file-failed text, then ":==5==".
        return (remote?"服务器错误":"本地错误")+":"+desc+":=="+code+"==";
    }

    private int code;
    private boolean remote;

    public static final int ERROR_TASK_NOT_IN_DB = 8;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    /**
     * Each Builder holds one event. Every build call sets fields on that same instance and returns
     * it, so one Builder yields one event.
     */
    public static class Builder {
        private FileErrorEvent event = new FileErrorEvent();

        public Builder taskId(String taskId) {
            event.setTaskId(taskId);
            return this;
        }

        public Builder fileInfo(FileStateInfo info) {
            event.setFileStateInfo(info);
            return this;
        }

        public FileErrorEvent buildRemoteError(int code, IMMessage message, String taskId) {
            event.setRemote(true);
            event.setCode(code);
            event.setMessage(message);
            event.setTaskId(taskId);
            return event;
        }

        public FileErrorEvent buildRemoteError(int code, IMMessage message) {
            event.setRemote(true);
            event.setCode(code);
            event.setMessage(message);
            return event;
        }

        public FileErrorEvent buildLocalError(int code, IMMessage message, String taskId) {
            event.setRemote(false);
            event.setCode(code);
            event.setMessage(message);
            event.setTaskId(taskId);
            return event;
        }

        public FileErrorEvent buildLocalError(int code, IMMessage message) {
            event.setRemote(false);
            event.setCode(code);
            event.setMessage(message);
            return event;
        }

        /**
         * Remote is inferred from the table: code 12 marks the event remote and code 11 marks it
         * local.
         */
        public FileEvent buildAutoError(int code, IMMessage message){
            event.setCode(code);
            event.setMessage(message);
            event.setRemote(descriptions.indexOfKey(code)>=0);
            return event;
        }
    }
}
