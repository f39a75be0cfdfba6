/*
 * Declares the file-channel operations: starting an upload tied to a message, downloading a
 * thumbnail or a full file by task id, pausing and resuming a task, looking up its FileStateInfo,
 * and clearing cached files.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;

import java.io.FileNotFoundException;
import java.sql.SQLException;

/**
 * 文件上传/下载 (文件通道)
 */
public interface FileManager {

    /**
     * Both overloads declare FileNotFoundException and SQLException, so callers must handle a
     * missing source file and a database error; the other overload adds a needThum flag.
     */
    void sendFileReq(String toUserId, String filepath, IMFile.FileType type, IMMessage message) throws FileNotFoundException, SQLException;

    void sendFileReq(String toUserId, String filepath, IMFile.FileType type, int needThum, IMMessage imMessage) throws FileNotFoundException, SQLException;

    void downloadThum(IMMessage message, String taskId);

    void downloadFile(IMMessage message, String taskId);

    FileStateInfo fetchFileInfoByTaskId(String taskId);

    void pause(String taskId, IMMessage message);

    void resume(String taskId, IMMessage message);

    void clearFileCache();
}
