/*
 * Decodes file-transfer command frames and drives upload and download state. handlerMsg reads a
 * sequence number and a command type from the frame head, then runs dispatchCmd inline, except for
 * the two data-chunk commands, which go to a cached thread pool. dispatchCmd parses the protobuf
 * body for each command, updates file records through FileDAO, issues follow-up requests through
 * FileBean.Cmd, and reports progress, completion or errors through FileManagerImpl. Download,
 * state and catch-all events are keyed by the id FileBean.getOrgTaskId derives, upload events by
 * the raw task id, and database lookups use the raw task id.
 */
package com.branoro.im.sdk.network.file;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.R;
import com.branoro.im.sdk.util.ByteUtils;
import com.branoro.im.sdk.util.SqGenerator;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.manager.impl.FileManagerImpl;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.type.FileCmdType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileResponseHandler {

    /**
     * A cached pool creates a thread for each chunk command running at the same time and reuses
     * idle ones, which keeps chunk work off the caller's thread.
     */
    private ExecutorService executor;

    public FileResponseHandler(){
        executor= Executors.newCachedThreadPool();
    }

    /**
     * Frame layout: bytes 0-1 are the sequence number, byte 2 is the command type and the rest is
     * the protobuf body. A frame shorter than three bytes fails at data[2] and is only logged.
     */
    public void handlerMsg(byte[] data) {
        int sq = -1;
        try {
            sq = ByteUtils.bytesToInt(Arrays.copyOfRange(data, 0, 2));
            final FileCmdType cmdType = FileCmdType.valueOf(data[2]);
            final byte[] body = Arrays.copyOfRange(data, 3, data.length);
            switch (cmdType) {
                case IMFilePullDataReq:
                case IMFilePullDataRsp:
                    // The anonymous Runnable needs a final copy, because sq is assigned twice
                    // above.
                    final int seq=sq;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            dispatchCmd(seq,cmdType,body);
                        }
                    });
                    break;
                // Upload responses, file info and state messages run on the calling thread, in
                // arrival order.
                default:
                    dispatchCmd(sq,cmdType,body);
                    break;
            }
        } catch (Exception e1) {
            MLog.e("handlerMsg: data : #" + data + ",sq:" + sq +",exception:"+ e1.getMessage());
            e1.printStackTrace();
        }
    }

    private void dispatchCmd(int sq,FileCmdType type,byte [] data){
        // Declared outside the try so the catch below can report the failure against whatever task
        // id had been parsed by then.
        String taskId = null;
        try {
            if(MIMClient.isDebug()) {
                MLog.v("FileBean FileResponseHandler handlerMsg curThread" +
                        Thread.currentThread().getName());
            }
            switch (type) {
                // The result code is checked before the task id, so a server error is reported by
                // file path even when the task id is empty.
                case IMSendFileRsp:// 上传文件请求响应
                    IMFile.IMSendFileRsp imSendFileRsp = IMFile.IMSendFileRsp.parseFrom(data);
                    taskId = imSendFileRsp.getTaskId();
                    // The response is matched to its upload request by sequence number, because
                    // the task id only becomes known from this response.
                    FileStateInfo uploadFileInfo = FileDAO.getUploadFileStateBySq(sq);
                    if(uploadFileInfo == null){
                        MLog.e("FileBean uploadFileInfo 为空!");
                        return;
                    }
                    if(imSendFileRsp.getResultCode()!=0){
                        MLog.e("FileBean Handler 3.2.2 上传请求响应--- 后台错误码 "+imSendFileRsp.getResultCode()+"  , sq:"+sq+" , taskId:"+taskId+"---");
                        FileManagerImpl.postRemoteErrorEvents(uploadFileInfo.getFilePath(), imSendFileRsp.getResultCode());
                        return;
                    }
                    if(TextUtils.isEmpty(taskId)){
                        FileManagerImpl.postUploadErrorEvents(uploadFileInfo.getFilePath(),new RuntimeException("上传文件信息获取 TaskId 失败 喵"));
                        return;
                    }
                    // Messages waiting under the file path are re-queued under the server's task
                    // id. The record is then updated by sequence number and re-read by task id for
                    // the info event, so the update must come before that lookup.
                    FileTaskHelper.addFileQueue(taskId, FileTaskHelper.popUploadMessagesByFilepath(uploadFileInfo.getFilePath()));
                    FileDAO.updateUploadFileState(sq, imSendFileRsp, uploadFileInfo);
                    FileStateInfo uploadState = FileDAO.getFileStateByTaskId(taskId);
                    FileManagerImpl.postFileInfoEvents(taskId, uploadState);
                    if(MIMClient.isDebug()) {
                        MLog.i("FileBean Handler 3.2.2 上传请求响应:" + taskId +",,filePath:"+uploadState.getFilePath());
                    }
                    break;
                case IMReceiveFileRsp:// 获取文件信息响应
                    String orgTaskId = "";
                    IMFile.IMReceiveFileRsp imReceiveFileRsp = IMFile.IMReceiveFileRsp.parseFrom(data);
                    taskId = imReceiveFileRsp.getTaskId();
                    orgTaskId = FileBean.getOrgTaskId(taskId);
                    if(imReceiveFileRsp.getResultCode()!=0){
                        MLog.e("FileBean Handler 3.2.4 获取文件信息--- 服务返回错误码 "+imReceiveFileRsp.getResultCode()+"  , sq:"+sq+" , taskId:"+orgTaskId+"---");
                        // When the derived id differs from the task id, an error triggers a new
                        // receive request with a fresh sequence number instead of marking the
                        // record failed and posting an error.
                        if (!TextUtils.equals(orgTaskId, taskId)) {
                            //下载缩略图错误，尝试下载原图
                            MLog.e("FileBean Handler 3.2.4 获取文件信息--- 下载缩略图失败-- 正在下载原图");
                            FileBean.Cmd.receiveFileReq(SqGenerator.nextSq(), taskId, false);
                        } else {
                            FileDAO.updateFileError(taskId, imReceiveFileRsp.getResultCode());
                            FileManagerImpl.postAutoErrorEvents(orgTaskId, imReceiveFileRsp.getResultCode());
                        }
                        return;
                    }
                    // True exactly when the two ids differ, the same test used in the error branch
                    // above.
                    boolean isOrg = !orgTaskId.equals(taskId);
                    FileDAO.updateRecFileState(
                            imReceiveFileRsp,
                            MIMSdkOption.defRecFileDir,
                            isOrg);
                    //如果缩略图ID存在，拉取缩略图
                    if (!TextUtils.isEmpty(imReceiveFileRsp.getRelateTaskId())) {
                        // Returning here skips downloadFile, so while a related task id is present
                        // this response starts no download and posts no event.
                        FileBean.Cmd.receiveFileReq(SqGenerator.nextSq(), imReceiveFileRsp.getRelateTaskId(), false);
                        return;
                    }
                    // The result selects the event. 1 means done and 0 means still in progress.
                    // Any other value is used as a string resource id for the log and passed on as
                    // the error code. For example, a return of 0 posts a progress event with the
                    // record re-read by task id.
                    int codeType = FileBean.downloadFile(imReceiveFileRsp.getTaskId(), imReceiveFileRsp.getTransMode());
                    if (codeType == 1) {
                        FileStateInfo downState = FileDAO.getFileStateByTaskId(taskId);
                        MLog.i("FileBean Handler 3.2.4 获取文件信息:---" + taskId + "--- ,download :" + downState.getProcess());
                        FileManagerImpl.postDoneEvents(orgTaskId, downState);
                    } else if (codeType != 0 && codeType != 1) {
                        FileStateInfo downState = FileDAO.getFileStateByTaskId(taskId);
                        MLog.e("FileBean Handler 3.2.4 获取文件信息:" + MIMClient.getContext().getString(codeType) + "---" + taskId + "--- ,download :" + downState.getProcess());
                        FileManagerImpl.postAutoErrorEvents(orgTaskId, codeType);
                    } else {
                        FileStateInfo downState = FileDAO.getFileStateByTaskId(imReceiveFileRsp.getTaskId());
                        MLog.i("FileBean Handler 3.2.4 获取文件信息:---" + taskId + "--- ,download :" + downState.getProcess());
                        FileManagerImpl.postProcessEvents(orgTaskId, downState);
                    }
                    break;
                case IMFilePullDataReq:// 上传文件数据 请求
                	IMFile.IMFilePullDataReq imFilePullDataReq = IMFile.IMFilePullDataReq.parseFrom(data);
                	taskId = imFilePullDataReq.getTaskId();
                    // The server pulls upload data: each request names an offset and a size to
                    // send from the local file at uploadFilePath.
                    FileStateInfo uploadFileStateInfo = FileDAO.getFileStateByTaskId(taskId);
                    if (uploadFileStateInfo != null) {
                        // A paused upload ignores the request: nothing is sent or posted, so the
                        // server gets no reply for this chunk.
                        if (uploadFileStateInfo.getTransState() != FileStateInfo.TRANS_STATE.PAUSE) {
                            String uploadFilePath = uploadFileStateInfo.getFilePath();
                            if(MIMClient.isDebug()){
                                MLog.i("FileBean Handler 3.2.5 上传请求:---" + taskId +"--- offset:"
                                        + imFilePullDataReq.getOffset()+",dataSize:"+imFilePullDataReq.getDataSize()
                                        + ",uploaded :" + uploadFileStateInfo.getProcess());
                            }
                            // The database is updated before the chunk is sent, so the server's
                            // next request or its DONE always comes after this update; the state is
                            // then re-read so the progress event carries the new value.
                            FileDAO.updateUploadFileState(imFilePullDataReq);
                            FileBean.Cmd.filePullDataRsp(imFilePullDataReq, uploadFilePath);
                            uploadFileStateInfo = FileDAO.getFileStateByTaskId(uploadFileStateInfo.getTaskId());
                            FileManagerImpl.postProcessEvents(taskId, uploadFileStateInfo);
                        }
                    } else {
                        if(MIMClient.isDebug()){
                            MLog.e("FileBean Handler 3.2.5 上传请求:---" + taskId +"--- ,找不到 taskId");
                        }
                        // An unknown task id reports a not-in-database error keyed by the raw task
                        // id.
                        FileManagerImpl.postAutoErrorEvents(taskId,R.string.file_err_not_in_db);
                    }
                    break;
                case IMFilePullDataRsp:// 下载文件数据 响应
                    // Declared outside the inner try so that finally can close it whether writing
                    // succeeds, fails or returns early.
                    FileOutputStream out = null;
                    try {
                        IMFile.IMFilePullDataRsp imFilePullDataRsp = IMFile.IMFilePullDataRsp.parseFrom(data);
                        taskId = imFilePullDataRsp.getTaskId();
                        String rorgTaskId = FileBean.getOrgTaskId(taskId);
                        if(imFilePullDataRsp.getResultCode()!=0){
                            MLog.e("FileBean Handler 3.2.6 下载文件数据--- 服务返回错误码 "+imFilePullDataRsp.getResultCode()+"  , sq:"+sq+" , taskId:"+rorgTaskId+"---");
                            FileDAO.updateFileError(taskId, imFilePullDataRsp.getResultCode());
                            FileManagerImpl.postAutoErrorEvents(rorgTaskId, imFilePullDataRsp.getResultCode());
                            return;
                        }
                        FileStateInfo downLoadFileInfo = FileDAO.getFileStateByTaskId(imFilePullDataRsp.getTaskId());
                        // A paused download discards the received chunk without writing it or
                        // updating the record.
                        if (downLoadFileInfo.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                            return;
                        }
                        //文件下载到文件
                        out = new FileOutputStream(downLoadFileInfo.getFilePath(),true);
                        imFilePullDataRsp.getFileData().writeTo(out);
                        out.flush();
                        // The record is updated only after the bytes are flushed. downloadFile
                        // then returns the same 1, 0 or resource-id codes, which are handled as in
                        // the file-info case.
                        FileDAO.updateRecFileState(imFilePullDataRsp);
                        int _codeType = FileBean.downloadFile(taskId,downLoadFileInfo.getFileType());
                        FileStateInfo downloadState = FileDAO.getFileStateByTaskId(taskId);
                        if (_codeType == 1) {
                            FileManagerImpl.postDoneEvents(rorgTaskId, downloadState);
                        } else if (_codeType != 0){
                            MLog.e("FileBean Handler 3.2.6 下载文件数据:" + MIMClient.getContext().getString(_codeType) + "---" + taskId + "--- ,download :" + downloadState.getProcess());
                            FileManagerImpl.postAutoErrorEvents(rorgTaskId, _codeType);
                        } else {
                            //下载未完成，继续
                            if(MIMClient.isDebug()){
                                MLog.i("FileBean Handler 3.2.6 下载文件数据---"+rorgTaskId+"---,download : " + downloadState.getProcess());
                            }
                            FileManagerImpl.postProcessEvents(rorgTaskId, downloadState);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MLog.e("FileBean Handler 3.2.6 下载文件数据:" +"写入数据出错"+" ---" + taskId + "---");
                        FileManagerImpl.postAutoErrorEvents(FileBean.getOrgTaskId(taskId), R.string.file_err_io_exception);
                        FileDAO.updateFileError(taskId);
                    } finally {
                        if (out != null){
                            try {
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case IMFileState:
                    IMFile.IMFileState imFileState = IMFile.IMFileState.parseFrom(data);
                    // Every state message is recorded and reported as completion; the record is
                    // re-read after the update so the event carries the new state.
                    FileDAO.updateUploadFileState(imFileState);
                    taskId = imFileState.getTaskId();
                    FileManagerImpl.postDoneEvents(
                            FileBean.getOrgTaskId(taskId)
                            ,FileDAO.getFileStateByTaskId(imFileState.getTaskId()));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Failures before a task id is parsed, such as a malformed body, are only logged and
            // raise no event.
            if(!TextUtils.isEmpty(taskId)){
                FileManagerImpl.postLocalErrorEvents(FileBean.getOrgTaskId(taskId), e);
            }
            if (MIMClient.isDebug()){
                MLog.e("FileBean rec catch a exception! " + e.getMessage());
            }
            MLog.e(e);
        }
    }
}
