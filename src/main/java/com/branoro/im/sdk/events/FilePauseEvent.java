/*
 * Adds nothing to FileEvent; the task id, transfer row and message go straight to its constructor.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * 文件/图片暂停事件
 */
public class FilePauseEvent extends FileEvent {
    public FilePauseEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }
}
