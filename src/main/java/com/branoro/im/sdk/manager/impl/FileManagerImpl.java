/*
 * Manages file uploads, thumbnail and full-file downloads, pause and resume for IM messages, and
 * reports their outcome per message. Each request is queued in FileTaskHelper under its task id or
 * file path. Only the first request for a key sends the network command through FileBean.Cmd.
 * Later requests just attach their message, so every waiting message gets the same outcome. The
 * static post methods post one event per queued message on the default EventBus: the error and
 * done variants pop the queue, while info and progress only read it. Pause and resume rewrite the
 * stored transfer state through FileDAO, and resume re-enters the same queued upload or download
 * path.
 */
package com.branoro.im.sdk.manager.impl;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.R;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.network.file.FileTaskHelper;
import com.branoro.im.sdk.util.SqGenerator;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件传输管理类实现
 */

public class FileManagerImpl implements FileManager {

    /**
     * Taken from MIMClient when the instance is built; the instance methods post through it, while
     * the static post methods use EventBus.getDefault() directly.
     */
    private EventManager eventManager = MIMClient.getManager(EventManager.class);

    public FileManagerImpl() {
    }

    /**
     * An empty taskId is only logged, and no event is posted. Otherwise every message queued under
     * taskId is removed, and each gets an auto error with errorCode, so later events for this task
     * reach none of them.
     */
    public static void postAutoErrorEvents(String taskId, int errorCode) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("taskId can't be null");
            return;
        }
        Set<IMMessage> list = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : list) {
            FileEvent event = new FileErrorEvent.Builder().taskId(taskId).buildAutoError(errorCode, message);
            EventBus.getDefault().post(event);
        }
    }

    public static void postLocalErrorEvents(String taskId, Exception e) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("taskId can't be null");
            return;
        }
        if (e == null) {
            MLog.e("Exception can't be null");
            return;
        }
        // Defaults to file_err_downfile and changes only for SQLException, which maps to
        // file_err_not_in_db; FileNotFoundException or any other exception, such as an
        // IOException, keeps the default.
        int errorCode = R.string.file_err_downfile;
        MLog.e("FileBean ERROR---" + taskId + "---" + e.getMessage());
        if (e instanceof SQLException) {
            MLog.e(e);
            errorCode = R.string.file_err_not_in_db;
        } else if (e instanceof FileNotFoundException) {
            MLog.e(e);
            errorCode = R.string.file_err_downfile;
        } else {
            MLog.e(e);
        }
        // Popping empties the task's queue, so a later download request for the same taskId finds
        // nothing queued and sends a fresh command.
        Set<IMMessage> list = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : list) {
            FileEvent event = new FileErrorEvent.Builder().buildLocalError(errorCode, message, taskId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Keyed by file path rather than task id: every upload message queued for filePath is popped,
     * and each gets a remote error carrying the given code.
     */
    public static void postRemoteErrorEvents(String filePath, int errorCode) {
        if (TextUtils.isEmpty(filePath)) {
            MLog.e("filePath can't be null");
            return;
        }
        Set<IMMessage> list = FileTaskHelper.popUploadMessagesByFilepath(filePath);
        for (IMMessage message : list) {
            FileEvent event = new FileErrorEvent.Builder().buildRemoteError(errorCode, message);
            EventBus.getDefault().post(event);
        }
    }

    public static void postUploadErrorEvents(String filePath, Exception e) {
        if (TextUtils.isEmpty(filePath)) {
            MLog.e("filePath can't be null");
            return;
        }
        if (e == null) {
            MLog.e("Exception can't be null");
            return;
        }

        // Same mapping as the download case but with file_err_upload as the default; only
        // SQLException changes it, to file_err_not_in_db.
        int errorCode = R.string.file_err_upload;
        MLog.e("FileBean ERROR---" + filePath + "---" + e.getMessage());
        if (e instanceof SQLException) {
            MLog.e(e);
            errorCode = R.string.file_err_not_in_db;
        } else if (e instanceof FileNotFoundException) {
            MLog.e(e);
            errorCode = R.string.file_err_upload;
        } else {
            MLog.e(e);
        }
        Set<IMMessage> list = FileTaskHelper.popUploadMessagesByFilepath(filePath);
        for (IMMessage message : list) {
            // Unlike the download variant, this error is built without a task id, since uploads
            // are tracked by path.
            FileEvent event = new FileErrorEvent.Builder().buildLocalError(errorCode, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Reads the queue without removing it, so the same messages stay subscribed for later
     * progress, done or error events; if nothing is queued, nothing is posted.
     */
    public static void postFileInfoEvents(String taskId, FileStateInfo fileStateInfo) {
        Set<IMMessage> list = FileTaskHelper.getAllMessagesByTaskId(taskId);
        for (IMMessage message : list) {
            FileTransFileInfoEvent event = new FileTransFileInfoEvent(taskId, fileStateInfo, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Also leaves the queue in place, so each progress report goes to every message still waiting
     * on taskId.
     */
    public static void postProcessEvents(String taskId, FileStateInfo fileStateInfo) {
        Set<IMMessage> list = FileTaskHelper.getAllMessagesByTaskId(taskId);
        for (IMMessage message : list) {
            FileTransProcessEvent event = new FileTransProcessEvent(taskId, fileStateInfo, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Pops the queue, so the done event is the last event these messages receive for taskId.
     */
    public static void postDoneEvents(String taskId, FileStateInfo fileStateInfo) {
        Set<IMMessage> list = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : list) {
            FileTransDoneEvent event = new FileTransDoneEvent(taskId, fileStateInfo, message);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * One lock per transfer kind makes the contains-check and the enqueue atomic, so two
     * concurrent calls for the same key cannot both send a command.
     */
    private final static Object downloadThumLock = new Object();
    private final static Object downloadFileLock = new Object();
    private final static Object uploadLock = new Object();

    @Override
    public void sendFileReq(String toUserId, String filepath, IMFile.FileType type, IMMessage message)
            throws FileNotFoundException, SQLException {
        // The check is a case-sensitive suffix test with no dot: "a.png" gives 1, while "a.PNG" or
        // "a.jpeg" give 0.
        int needThum = filepath.endsWith("png") || filepath.endsWith("jpg") ? 1 : 0;

        sendFileReq(toUserId, filepath, type, needThum, message);
    }

    @Override
    public void sendFileReq(final String toUserId, final String filepath, final IMFile.FileType type,
                            final int needThum, IMMessage imMessage) throws FileNotFoundException, SQLException {
        // Checked before the lock is taken; a missing file throws with no message, and nothing is
        // queued.
        if (!FileUtil.isExist(filepath)) {
            throw new FileNotFoundException();
        }
        synchronized (uploadLock) {
            // This must be read before addUploadQueue. After the add, the path is always present,
            // and no call would ever send the request.
            boolean isProcessing = FileTaskHelper.containsUpload(filepath);
            FileTaskHelper.addUploadQueue(filepath, imMessage);
            MLog.i("FileBean 上传---" + filepath + ",isProcessing:" + isProcessing);
            if (!isProcessing) {
                // Sent only by the first caller for this path. The message is already queued, so
                // the server's replies find it when they are turned into events.
                FileBean.Cmd.sendFileReq(toUserId, filepath, type, needThum);
            }
        }
    }

    @Override
    public void downloadThum(IMMessage message, final String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null, message, taskId));
            return;
        }

        // A task that is already downloaded returns silently, and the message gets no event.
        if (FileBean.downloadCheck(taskId)) {
            MLog.e("FileBean 已下载原图---" + taskId);
            return;
        }
        // A stored related task id that is already downloaded also ends the request without any
        // event.
        String relTaskId = FileDAO.getRelTaskId(taskId);
        if (!TextUtils.isEmpty(relTaskId) && FileBean.downloadCheck(relTaskId)) {
            MLog.e("FileBean 已下载缩略图---" + taskId + ",缩略图id" + relTaskId);
            return;
        }
        // Drawn outside the lock, so a sequence number is used up even when isProcessing prevents
        // the send.
        final int sq = SqGenerator.nextSq();
        synchronized (downloadThumLock) {
            boolean isProcessing = FileTaskHelper.containsThum(taskId);
            FileTaskHelper.addThumQueue(taskId, message);
            MLog.i("FileBean 下载缩略图---" + taskId + ",缩略图id" + relTaskId + ",isProcessing:" + isProcessing);
            if (!isProcessing) {
                // true asks for the thumbnail; downloadFile passes false for the full file.
                FileBean.Cmd.receiveFileReq(sq, taskId, true);
            }
        }
    }

    @Override
    public void downloadFile(IMMessage message, final String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null, message, taskId));
            return;
        }
        // Unlike downloadThum, there is no related-task check here; only this taskId's own
        // downloaded state is tested.
        if (FileBean.downloadCheck(taskId)) {
            MLog.e("FileBean 已下载文件---" + taskId);
            return;
        }

        final int sq = SqGenerator.nextSq();
        synchronized (downloadFileLock) {
            boolean isProcessing = FileTaskHelper.containsFile(taskId);
            FileTaskHelper.addFileQueue(taskId, message);
            MLog.i("FileBean 下载原文件---" + taskId + ",isProcessing:" + isProcessing);
            if (!isProcessing) {
                FileBean.Cmd.receiveFileReq(sq, taskId, false);
            }
        }
    }

    @Override
    public FileStateInfo fetchFileInfoByTaskId(String taskId) {
        FileStateInfo fileStateInfo = null;
        try {
            fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileStateInfo;
    }

    @Override
    public void pause(String taskId, IMMessage message) {
        MLog.e("FileBean 准备暂停下载---" + taskId + "---文件");
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null, message, taskId));
            return;
        }
        // The database is read with taskId, while every event below carries orgTaskId.
        String orgTaskId = FileBean.getOrgTaskId(taskId);
        try {
            FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
            if (null == fileStateInfo) {
                MLog.e("FileBean 文件信息不在数据库");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_db, message, orgTaskId));
            } else if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING
                    || fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.PREPARATION) {
                // Only TRANSING or PREPARATION can be paused. The pause event is posted before the
                // row is saved, so a failing update posts an SQL error after that event.
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
                eventManager.postFileEvent(new FilePauseEvent(orgTaskId, fileStateInfo, message));
                FileDAO.update(fileStateInfo);
            } else {
                MLog.e("FileBean 文件不在传输队列中");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_transing, message, orgTaskId));
            }
        } catch (SQLException e) {
            MLog.e("FileBean 数据库出错!!!!!!!" + e.getMessage());
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_sql_exception, message, orgTaskId));
            e.printStackTrace();
        }
    }

    @Override
    public void resume(String taskId, IMMessage message) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_task_id_null, message, taskId));
            return;
        }
        try {
            String orgTaskId = FileBean.getOrgTaskId(taskId);
            MLog.e("FileBean 准备续传---" + taskId + "---");
            FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
            if (null == fileStateInfo) {
                MLog.e("FileBean 文件信息不在数据库");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_db, message, orgTaskId));
            } else if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                // The state is saved as TRANSING before any request is made. The missing-file
                // branch below restores PAUSE so the task can be resumed again.
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
                FileDAO.update(fileStateInfo);
                if (fileStateInfo.getTransType() == FileStateInfo.TRANS_TYPE.UPLOAD) {// 上传
                    MLog.e("FileBean 续传(上传)---" + taskId + "---");
                    try {
                        // Goes through the normal upload path, so the message joins the path's
                        // queue and a send happens only if no upload of that path is running. An
                        // SQLException here reaches the outer catch.
                        sendFileReq(fileStateInfo.getToUserId(), fileStateInfo.getFilePath(),
                                fileStateInfo.getFileType(), fileStateInfo.getNeedThum(), message);
                    } catch (FileNotFoundException e) {
                        fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
                        FileDAO.update(fileStateInfo);
                        eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_upload, message, orgTaskId));
                        return;
                    }
                } else {// 下载
                    // Repeats downloadFile's locked queueing but skips its downloaded check. The
                    // command uses the stored row's task id, while the queue is keyed by taskId.
                    final int sq = SqGenerator.nextSq();
                    synchronized (downloadFileLock) {
                        boolean isProcessing = FileTaskHelper.containsFile(taskId);
                        FileTaskHelper.addFileQueue(taskId, message);
                        MLog.e("FileBean 续传(下载)---" + taskId + "--- isProcessing:" + isProcessing);
                        if (!isProcessing) {
                            FileBean.Cmd.receiveFileReq(sq, fileStateInfo.getTaskId(), false);
                        }
                    }
                }
            } else {
                MLog.e("FileBean 文件不在传输队列中");
                eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_not_in_transing, message, orgTaskId));
            }
        } catch (Exception e) {
            // Any other failure here pops every message queued under taskId and posts a local
            // error to each.
            MLog.e(e);
            postLocalErrorEvents(taskId, e);
        }
    }

    @Override
    public void clearFileCache() {
        // Only the log line depends on debug mode; the table is cleared and the default receive
        // directory is deleted either way.
        if (MIMClient.isDebug()) {
            MLog.e("FileBean 文件缓存已清理");
        }
        FileDAO.clearTable();
        FileUtil.deleteFile(MIMSdkOption.defRecFileDir);
    }
}
