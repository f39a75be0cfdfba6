/*
 * Base transfer event that pairs a task id with its file state and the message it belongs to.
 * FileErrorEvent and FileTransDoneEvent extend it and fill these fields through the constructor or
 * setters.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

public class FileEvent {
    private String taskId; // 任务id
    private FileStateInfo fileStateInfo; // 文件传输状态
    private IMMessage message; // 文件对应的消息

    /**
     * Leaves all three fields null. FileErrorEvent.Builder starts from this state and sets them
     * one by one.
     */
    public FileEvent(){}

    public FileEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message){
        this.taskId = taskId;
        this.fileStateInfo = fileStateInfo;
        this.message = message;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public FileStateInfo getFileStateInfo() {
        return fileStateInfo;
    }

    public void setFileStateInfo(FileStateInfo fileStateInfo) {
        this.fileStateInfo = fileStateInfo;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
