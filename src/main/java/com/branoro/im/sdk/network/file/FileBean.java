/*
 * Handles client-side file transfer: building protobuf send, receive and pull-data requests,
 * answering a peer's pull request with a slice of a local file, and moving chunked downloads
 * forward from state rows kept by FileDAO. downloadFile reads the stored offset and size, then
 * either marks the download done or asks for the next chunk through Cmd.filePullDataReq. Uploads
 * and pull responses go out through MIMClient's file client; receive and pull requests go through
 * the receive client. downloadCheck and the Observable helpers decide whether a download should
 * start. A SharedPreferences string remembers files the server reported missing, so later checks
 * can skip asking again.
 */
package com.branoro.im.sdk.network.file;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.utils.FileUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.R;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.impl.FileManagerImpl;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.type.PullFileDataResultCode;
import com.branoro.im.sdk.util.PacketEncoder;
import com.branoro.im.sdk.util.SqGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Desc 文件业务
 */
public class FileBean {
    /**
     * Cached pool for receive and pull requests, so several of them can run at once and their send
     * order is not fixed.
     */
    private static final Executor executor = Executors.newCachedThreadPool();
    /** Upload requests one at a time: each takes its sq and saves its row before the next takes one. */
    private static final Executor uploadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns 0 once the next chunk has been queued, 1 when nothing is left and the row is marked
     * CLIENT_FILE_DONE, or a string resource id on an error. It is called again for each chunk,
     * and each call computes the next offset from the stored state.
     */
    public static int downloadFile(String taskId, IMFile.FileType fileType){
        int res = 0;
        // Upper bound in bytes on one requested chunk; the last chunk can be smaller.
        int FILE_DATA_SIZE = 50000; //大文件分片传输的单片数据大小

        File fileDir = new File(MIMSdkOption.defRecFileDir);
        if(!fileDir.exists()) fileDir.mkdirs();
        try {
            FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
            String filePath = fileStateInfo.getFilePath();
            File file = new File(filePath);
            if(!file.exists()){
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    MLog.e("FileBean ---"+taskId+"---\u521b\u5efa\u6587\u4ef6\u5931\u8d25");
                    e.printStackTrace();
                    res = R.string.file_err_io_exception;
                    return res;
                }
            }
            long fileSize = fileStateInfo.getFileSize();
            // Checks free space in the receive directory against the whole file size, not against
            // the bytes still missing.
            if(FileUtil.getAvailableSize(MIMSdkOption.defRecFileDir) < fileSize) {
                res = R.string.file_err_not_enough_space;
                return res;
            }

            // Example: fileSize 120000, stored offset 50000 and dataSize 50000 give offset 100000,
            // surplus 20000 and dataSize 20000. On the next call the offset is 120000, the surplus
            // is 0 and the download is marked done.
            long offset = fileStateInfo.getOffset()+fileStateInfo.getDataSize();

            long surplus = fileStateInfo.getFileSize() - offset;
            int dataSize = surplus > FILE_DATA_SIZE ? FILE_DATA_SIZE : (int)surplus;
            // A surplus below zero, where the stored progress passes the file size, also counts as
            // finished.
            if(surplus <= 0){
                FileDAO.updateReceiveFileState(taskId, IMFile.ClientFileState.CLIENT_FILE_DONE);
                res = 1;
            } else {
                // The request is only queued on the executor here, so a return of 0 does not mean
                // any data has arrived yet.
                Cmd.filePullDataReq(taskId, MIMClient.getUsername(), fileType, offset, dataSize);
            }

        } catch (SQLException e) {
            res = R.string.file_err_sql_exception;
            e.printStackTrace();
        }
        return res;
    }

    public static class Cmd {
        /**
         * /业务接口: 客户端发送文件请求
         * @param transMode file trans mode: online or offline
         */
        public static void sendFileReq(final String toUserId, final String filePath, final IMFile.FileType transMode, final int fileAction) {
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int sq = SqGenerator.nextSq();
                    // The MD5 is computed over the whole file on the single upload thread, so a
                    // large file delays every upload queued behind it.
                    String md5 = AlgorithmUtil.MD5.getMd5(new File(filePath));
                    String fromUserId = MIMClient.getUsername();
                    String fileName = FileUtil.getFileNameWithExt(filePath);
                    long fileSize = FileUtil.getFileSize(filePath);

                    if (MIMClient.isDebug())
                        MLog.i("FileBean sendFileReq sq:" + sq + "," + filePath);

                    try {
                        IMFile.IMSendFileReq.Builder req = IMFile.IMSendFileReq.newBuilder();
                        req.setAppKey(MIMClient.getAppKey());
                        req.setFileMd5(md5);
                        req.setToUserId(toUserId);
                        req.setFileName(fileName);
                        req.setFileSize(fileSize);
                        req.setTransMode(transMode);
                        req.setFromUserId(fromUserId);
                        req.setFromUserToken("");
                        req.setFileAction(fileAction);

                        IMFile.IMSendFileReq build = req.build();
                        //save
                        FileDAO.saveUploadFileState(sq, filePath, build);

                        // 数据转换
                        if (MIMClient.isDebug())
                            MLog.i("FileBean 3.2.1 \u4e0a\u4f20\u6587\u4ef6\u4fe1\u606f send:" + new Gson().toJson(build));
                        // The packet carries the same sq that was stored with the state row just
                        // above, and the row is saved before anything is sent.
                        byte[] data = PacketEncoder.buildProtobufPacket(sq, FileCmdType.IMSendFileReq, build);
                        MIMClient.getFileClient().sendRequest(data);
                    } catch (Exception e) {
                        MLog.e(e);
                        // Any failure, including in the save or the send, is reported as an upload
                        // error for this path and nothing is retried.
                        FileManagerImpl.postUploadErrorEvents(filePath, e);
                    }
                }
            });
        }

        /**
         * /业务接口: 客户端接收文件请求
         */
        public static void receiveFileReq(final int sq, final String taskId, final boolean isDel) {
            // An empty username is sent as the literal text "null". isDel maps to fileAction 1 or
            // 0, always in offline mode.
            String recUserId = MIMClient.getUsername();
            if (TextUtils.isEmpty(recUserId))
                recUserId = "null";
            receiveFileReq(sq, recUserId, taskId, IMFile.FileType.FILE_TYPE_OFFLINE, isDel ? 1 : 0);
        }

        public static void receiveFileReq(final int sq, final String recUserId, final String taskId, final IMFile.FileType transMode, final int fileAction) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A missing task id or one starting with "%" makes this a silent no-op, while
                    // checkFileExistAndCallback throws for the same input.
                    if (taskId == null || taskId.startsWith("%")) return;
                    IMFile.IMReceiveFileReq.Builder req = IMFile.IMReceiveFileReq.newBuilder();
                    req.setTaskId(taskId);
                    req.setRecUserId(recUserId);
                    req.setTransMode(transMode);
                    req.setFileAction(fileAction);

                    IMFile.IMReceiveFileReq build = req.build();
                    //数据转换
                    if (MIMClient.isDebug())
                        MLog.i("FileBean 3.2.3 \u83b7\u53d6\u6587\u4ef6\u4fe1\u606f(\u4e0b\u8f7d) send" + new Gson().toJson(build));
                    byte[] binaryData = PacketEncoder.buildProtobufPacket(sq, FileCmdType.IMReceiveFileReq, build);
                    FileSocketClientRec client = MIMClient.getFileClientRec();
                    // With no receive client the request is dropped without any error.
                    if (client != null) client.sendRequest(binaryData);
                }
            });
        }

        /**
         * /请求文件数据
         * /数据须分片去请求
         * /所以需要偏移量和单片文件数据大小
         * 3.2.5. 文件数据请求
         */
        public static void filePullDataReq(final String taskId, final String userId, final IMFile.FileType transMode, final long offset, final int dataSize) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each chunk request gets its own new sq.
                    int sq = SqGenerator.nextSq();
                    IMFile.IMFilePullDataReq.Builder req = IMFile.IMFilePullDataReq.newBuilder();
                    req.setTaskId(taskId);
                    req.setUserId(userId);
                    req.setTransMode(transMode);
                    req.setOffset(offset);
                    req.setDataSize(dataSize);

                    IMFile.IMFilePullDataReq build = req.build();
                    //数据转换
                    if (MIMClient.isDebug())
                        MLog.i("FileBean 3.2.5 \u4e0b\u8f7d\u8bf7\u6c42 send:" + taskId + ",offset:" + offset + ",dataSize:" + dataSize);
                    byte[] binaryData = PacketEncoder.buildProtobufPacket(sq, FileCmdType.IMFilePullDataReq, build);
                    FileSocketClientRec client = MIMClient.getFileClientRec();
                    if (client != null) client.sendRequest(binaryData);
                }
            });
        }

        //拿出 dataSize 长度，本地文件进行转码数据存储
        /**
         * /文件数据请求的响应
         * 3.2.6. 文件数据请求的响应
         */
        public static void filePullDataRsp(final IMFile.IMFilePullDataReq req, String filePath) {
            // Runs on the caller's thread, not on an executor. It reads at most dataSize bytes
            // starting at offset, for example file 120000, offset 100000, dataSize 50000 gives
            // readSize 20000. An offset equal to the file length yields an empty chunk.
            int resultCode = PullFileDataResultCode.SUCCESS;

            int sq = SqGenerator.nextSq();
            FileInputStream fis = null;
            try {
                File file = new File(filePath);
                fis = new FileInputStream(file);
                final long offset = req.getOffset();
                //是否应该用 从文件中根据偏移量+长度 获取的总大小或切割出来的字节数组
                final int dataSize = req.getDataSize();
                final long fileLength = file.length();
                // Negative values or an offset past the end go to the IOException branch below.
                if (offset < 0 || dataSize < 0 || offset > fileLength) {
                    throw new IOException("requested range out of file bounds");
                }
                final int readSize = (int) Math.min((long) dataSize, fileLength - offset);
                fis.skip(offset);
                byte[] bs = new byte[readSize];
                fis.read(bs);

                ByteString fileData = ByteString.copyFrom(bs);
                IMFile.IMFilePullDataRsp.Builder builder = IMFile.IMFilePullDataRsp.newBuilder();
                builder.setFileData(fileData);
                builder.setOffset(offset);
                builder.setUserId(req.getUserId());
                builder.setTaskId(req.getTaskId());
                builder.setResultCode(resultCode);

                IMFile.IMFilePullDataRsp build = builder.build();
                byte[] binaryData = PacketEncoder.buildProtobufPacket(sq, FileCmdType.IMFilePullDataRsp, build);
                MIMClient.getFileClient().sendRequest(binaryData);

                if (MIMClient.isDebug())
                    MLog.i("FileBean 3.2.6.\u6587\u4ef6\u6570\u636e\u8bf7\u6c42\u7684\u54cd\u5e94 send---" + build.getTaskId() + "---,offset:" + build.getOffset());
            } catch (FileNotFoundException e) {
                // In this branch and the IOException one, no response packet goes to the peer; the
                // error is only logged.
                resultCode = PullFileDataResultCode.ERR_FILE_NOT_FOUND;
                MLog.e("FileBean 3.2.6.\u6587\u4ef6\u6570\u636e\u8bf7\u6c42\u7684\u54cd\u5e94 FileNotFoundException e send---" + req.getTaskId() + "---,offset:" + req.getOffset());
                e.printStackTrace();
            } catch (IOException e) {
                resultCode = PullFileDataResultCode.ERR_FILE_IO;
                MLog.e("FileBean 3.2.6.\u6587\u4ef6\u6570\u636e\u8bf7\u6c42\u7684\u54cd\u5e94 IOException e send---" + req.getTaskId() + "---,offset:" + req.getOffset());
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the task id mapped by FileDAO, or the given id unchanged when the query throws.
     */
    public static String getOrgTaskId(String taskId) {
        try {
            taskId = FileDAO.getOrgTaskId(taskId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskId;
    }

    /**
     * Returns true only for a DONE row whose file exists with exactly the recorded size, after
     * posting FileTransDoneEvent under the original task id. Every other case returns false,
     * sometimes after changing the stored state.
     */
    public static boolean downloadCheck(String taskId) {
        EventManager eventManager = MIMClient.getManager(EventManager.class);
        String origTaskId = getOrgTaskId(taskId);
        try {
            FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);//如果没有记录就当做从未下载过
            if (fileStateInfo == null) return false;

            // A DONE row whose file is gone or has the wrong size is reset to PREPARATION at
            // offset 0. It then falls through the checks below without matching any of them.
            if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.DONE) {
                boolean exists = new File(fileStateInfo.getFilePath()).exists();
                long delFileSize = FileUtil.getFileSize(fileStateInfo.getFilePath());
                if (exists && delFileSize == fileStateInfo.getFileSize()) {
                    MLog.i("FileBean #\u6587\u4ef6\u68c0\u67e5 \u672c\u5730\u5b58\u5728\u5bf9\u5e94---" + taskId + "---\u7684\u6587\u4ef6");
                    eventManager.postFileEvent(new FileTransDoneEvent(origTaskId, fileStateInfo, null));
                    return true;
                } else {
                    MLog.e("FileBean #\u6587\u4ef6\u68c0\u67e5 \u6587\u4ef6\u5df2\u88ab\u5220\u9664---" + taskId + ",\u6b63\u5728\u91cd\u65b0\u4e0b\u8f7d");
                    fileStateInfo.setDataSize(0);
                    fileStateInfo.setOffset(0);
                    fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
                    FileDAO.update(fileStateInfo);  //把文件下载状态重置为0，从头再下载
                }
            }

            if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
                MLog.e("FileBean #\u6587\u4ef6\u68c0\u67e5 \u6587\u4ef6\u6b63\u5728\u4e0b\u8f7d\u4e2d---" + taskId + "---");
                return false;

            } else if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                MLog.e("FileBean #\u6587\u4ef6\u68c0\u67e5 \u6587\u4ef6\u6682\u505c\u4e0b\u8f7d---" + taskId + "---");
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
                FileDAO.update(fileStateInfo);
            }

            // An errored download is reset to PREPARATION at offset 0 and its partial file is
            // deleted, so it restarts from the beginning.
            if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.ERROR) {
                MLog.e("FileBean #\u6587\u4ef6\u68c0\u67e5 \u6587\u4ef6\u51fa\u9519---" + taskId + ",\u6b63\u5728\u91cd\u65b0\u4e0b\u8f7d");
                fileStateInfo.setOffset(0);
                fileStateInfo.setDataSize(0);
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
                MLog.i(taskId + "-----> PREPARATION");
                FileDAO.update(fileStateInfo);
                FileUtil.deleteFile(fileStateInfo.getFilePath());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Answers only from the local cache, on the IO scheduler, and never asks the server.
     */
    public static Observable<Boolean> checkFileRemoteDelByCache(final IMMessage message) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observer) throws Exception {
                observer.onNext(isFileNotExistCached(message));
                observer.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 先查本地不存在缓存，未缓存时向服务器查询文件是否存在
     * @param message 文件消息
     */
    private static void checkFileExistAndCallback(IMMessage message, IMCallBack callBack) throws Exception {
        // Throws for a missing task id or one starting with "%". Inside the Observable.create in
        // checkFileCanDown, this is delivered as onError.
        String taskId = message.serialTaskId();
        if(taskId == null || taskId.startsWith("%")) throw new RuntimeException("task is null!");

        String sId = message.getSId();
        // A file already cached as missing is answered false at once, without asking the server.
        boolean notFile = isFileNotExistCached(message);
        if(notFile) {
            callBack.callback(false);
        } else
            MIMClient.getManager(GroupChatManager.class).checkFileExist(sId, taskId, callBack);
    }

    public static Observable<Boolean> checkFileCanDown(final IMMessage message) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                // A sharefileId of zero or less means there is no shared file to check, so true is
                // emitted without any lookup.
                if (message.getElementFile().sharefileId <= 0) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }

                checkFileExistAndCallback(message, new IMCallBack() {
                    @Override
                    public void callback(Object result) {
                        notifyResult((Boolean) result);
                    }

                    public void notifyResult(Boolean isExist) {
                        // The check skips emitting once the subscriber has disposed, because the
                        // callback can arrive later.
                        if(!emitter.isDisposed()) {
                            emitter.onNext(isExist);
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean isFileExist) throws Exception {
                // Only a negative answer is cached, so a file that exists is checked with the
                // server again next time.
                if(!isFileExist) cacheFileNotExist(message);
                return isFileExist;
            }
        });
    }




    private static void cacheFileNotExist(IMMessage message) {
        // Mode 0 is Context.MODE_PRIVATE. The whole cache is one string stored under the key
        // "list".
        SharedPreferences sharedPreferences = MIMClient.getContext().getSharedPreferences("fileNotExistCache", 0);
        String fileNotExistList = sharedPreferences.getString("list", "");

        // Entries are appended one after another, and lookups use contains, so a key matches
        // wherever it appears in the string.
        String mid = message.getMid() + "-" + message.serialTaskId();
        if(!fileNotExistList.contains(mid)) {
            fileNotExistList = fileNotExistList + message.getMid() + "-" + message.serialTaskId();
            sharedPreferences.edit().putString("list", fileNotExistList).apply();
        }
    }

    /**
     * Uses the same store and key format as cacheFileNotExist; an empty store gives false.
     */
    private static boolean isFileNotExistCached(IMMessage message) {
        SharedPreferences sharedPreferences = MIMClient.getContext().getSharedPreferences("fileNotExistCache", 0);
        String fileNotExistList = sharedPreferences.getString("list", "");
        String mid = message.getMid() + "-" + message.serialTaskId();
        return fileNotExistList.contains(mid);
    }
}
