/*
 * Marks a finished file or image transfer; the constructor builds it in full.
 */
package com.branoro.im.sdk.events;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * 文件/图片传输完成事件
 */
public class FileTransDoneEvent extends FileEvent {
    public FileTransDoneEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
        // Only in debug mode is fileStateInfo dereferenced for its path, so it must be non-null
        // then.
        if(MIMClient.isDebug()){
            MLog.i("FileBean" + " =================DONE====================" + "," + taskId + "," + fileStateInfo.getFilePath());
        }
    }

    public boolean isThum(){
        // Returns true only when both ids are non-empty and differ. "t1" against "t2" gives true;
        // "t1" against "t1", or any empty id, gives false.
        if(TextUtils.isEmpty(getTaskId()) || TextUtils.isEmpty(getFileStateInfo().getTaskId()) || TextUtils.equals(getTaskId(), getFileStateInfo().getTaskId())){
            return false;
        }else{
            return true;
        }
    }
}
