/*
 * Adds no fields or logic of its own; the FileStateInfo passed in carries progress helpers such as
 * getProcessF.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * 文件/图片传输进度事件
 */
public class FileTransProcessEvent extends FileEvent {
    public FileTransProcessEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }
}
