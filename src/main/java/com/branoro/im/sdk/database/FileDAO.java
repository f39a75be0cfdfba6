/*
 * Stores the state of file transfers, both uploads and downloads, as FileStateInfo rows through an
 * ORMLite DAO taken from the shared per-user database helper. An upload row is first saved under a
 * request sequence number (lastSq) and holds no taskId. The server's send response then gives the
 * row its taskId and sets lastSq to -1. From then on every lookup goes by taskId: pull-data
 * messages record offset and size, and state messages set DONE, CANCEL, PAUSE, RESUME or ERROR. A
 * download row is created or filled by taskId and given a temporary path ending in ".download". On
 * DONE that file is renamed to drop the suffix, and the error paths delete the partial file.
 */
package com.branoro.im.sdk.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.branoro.utils.FileUtil;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;

import java.io.File;
import java.sql.SQLException;

/**
 * 文件传输任务的持久化操作
 */
public class FileDAO {

    /**
     * Matches on taskId alone, whatever the transfer type, and returns the first matching row, or
     * null when none exists.
     */
    public static FileStateInfo getFileStateByTaskId(String taskId) throws SQLException {
        return getFileStateDao().queryBuilder().where().eq("taskId", taskId).queryForFirst();
    }

    /**
     * 保存文件上传任务
     */
    public static boolean saveUploadFileState(int sq, String filePath, IMFile.IMSendFileReq sendFileReq) throws SQLException {
        // The new row has no taskId yet, so until the send response arrives it can only be found
        // through lastSq = sq. The numeric transfer mode goes into typeMode. The method returns
        // true only when create reports exactly one inserted row.
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        FileStateInfo fileStateInfo = new FileStateInfo();
        fileStateInfo.setLastSq(sq);
        fileStateInfo.setFilePath(filePath);
        fileStateInfo.setTypeMode(sendFileReq.getTransMode().getNumber());
        fileStateInfo.setMd5(sendFileReq.getFileMd5());
        fileStateInfo.setFileSize(sendFileReq.getFileSize());
        fileStateInfo.setNeedThum(sendFileReq.getFileAction());
        fileStateInfo.setTransType(FileStateInfo.TRANS_TYPE.UPLOAD);
        return dao.create(fileStateInfo) == 1;
    }

    public static FileStateInfo getUploadFileStateBySq(int sq) throws SQLException {
        // A row can be found here only while its lastSq still equals sq. The send response, the
        // pull-data request and clearSq all set lastSq to -1, after which this returns null.
        return getFileStateDao().queryBuilder().where().eq("lastSq", sq).queryForFirst();
    }

    /**
     * 更新IMSendFileRsp
     */
    public synchronized static boolean updateUploadFileState(int sq, IMFile.IMSendFileRsp sendFileRsp, FileStateInfo fileStateInfo) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        // The caller supplies the row to update; sq appears only in the error message. A missing
        // row is a RuntimeException, not a false return.
        if (fileStateInfo == null) {
            throw new RuntimeException("upload task not found in db!sq:" + sq);
        }
        // When another row already holds the response's taskId, the passed row is first written
        // back with UPLOAD type and then deleted, so only the earlier row for that taskId remains.
        // This branch returns true without checking the row counts.
        FileStateInfo fs = getFileStateByTaskId(sendFileRsp.getTaskId());
        if (fs != null) {
            // 已有相同taskId的任务：更新后删除当前这条上传记录
            fileStateInfo.setTransType(FileStateInfo.TRANS_TYPE.UPLOAD);
            update(fileStateInfo);
            getFileStateDao().delete(fileStateInfo);
        } else {
            // This branch gives the row its server taskId, sender and name. Setting lastSq to -1
            // stops sq lookups from matching the row again.
            fileStateInfo.setTaskId(sendFileRsp.getTaskId());
            fileStateInfo.setFromUserId(sendFileRsp.getFromUserId());
            fileStateInfo.setFileName(sendFileRsp.getFileName());
            fileStateInfo.setFileSize(sendFileRsp.getFileSize());
            fileStateInfo.setLastSq(-1);
            return dao.update(fileStateInfo) == 1;
        }
        return true;
    }

    /**
     * 更新IMFilePullDataReq
     */
    public synchronized static boolean updateUploadFileState(IMFile.IMFilePullDataReq pullDataReq) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        // The lookup goes by taskId, so this request must come after the send response has stored
        // that taskId; otherwise it throws instead of returning false.
        FileStateInfo fileStateInfo = dao.queryBuilder().where().eq("taskId", pullDataReq.getTaskId()).queryForFirst();
        if (fileStateInfo == null) {
            throw new RuntimeException("upload task not found in db!taskId:" + pullDataReq.getTaskId());
        }
        fileStateInfo.setLastSq(-1);
        // The requested offset and chunk size are saved as the transfer's current position, and
        // the state becomes TRANSING.
        fileStateInfo.setOffset(pullDataReq.getOffset());
        fileStateInfo.setDataSize(pullDataReq.getDataSize());
        fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
        return dao.update(fileStateInfo) == 1;
    }

    /**
     * 更新状态
     */
    public synchronized static boolean updateUploadFileState(IMFile.IMFileState state) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        String taskIdKey = state.getTaskId();
        FileStateInfo fileStateInfo = dao.queryBuilder().where().eq("taskId", taskIdKey).queryForFirst();
        // Only four client states map to a stored state. Any other value goes to updateFileError,
        // which deletes the file at the row's path and marks the row ERROR.
        switch (state.getState()) {
            case CLIENT_FILE_DONE:
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.DONE);
                break;
            case CLIENT_FILE_CANCEL:
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.CANCEL);
                break;
            case CLIENT_FILE_PAUSE:
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
                break;
            case CLIENT_FILE_RESUME:
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.RESUME);
                break;
            default:
                return updateFileError(taskIdKey);
        }
        return dao.update(fileStateInfo) == 1;
    }

    /**
     * 文件下载 更新状态
     */
    public synchronized static boolean updateReceiveFileState(String taskId, IMFile.ClientFileState state) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        FileStateInfo fileStateInfo = dao.queryBuilder().where().eq("taskId", taskId).queryForFirst();
        switch (state) {
            case CLIENT_FILE_DONE:
                // A finished download is renamed by cutting its path at the first ".download", so
                // "/d/a.jpg.download" becomes "/d/a.jpg". If the move throws, the exception is
                // printed, updateFileError is called, and the path and state set here are left
                // unchanged.
                if (fileStateInfo.getFilePath().contains(".download")) {
                    try {
                        String renameTo = fileStateInfo.getFilePath().substring(0, fileStateInfo.getFilePath().indexOf(".download"));
                        FileUtil.moveFile(fileStateInfo.getFilePath(), renameTo);
                        fileStateInfo.setFilePath(renameTo);
                        fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.DONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateFileError(taskId);
                    }
                }
                // When isOk() returns false the state is forced to ERROR before the final update.
                // This also applies to a path without the suffix, whose state this branch never
                // set to DONE.
                if (!fileStateInfo.isOk()) {
                    fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.ERROR);
                }
                break;
            case CLIENT_FILE_CANCEL:
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.CANCEL);
                break;
            case CLIENT_FILE_PAUSE:
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
                break;
            case CLIENT_FILE_RESUME:
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.RESUME);
                break;
            default:
                return updateFileError(taskId);
        }
        return dao.update(fileStateInfo) == 1;
    }


    /**
     * 保存下载任务
     */
    public static int createDownloadFile(String taskId, long fileSize, String fileName, boolean isThumb) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        // A row is inserted only when no row has this taskId; an existing row is left untouched
        // and 0 is returned. Otherwise the result is create's row count. typeMode is 1 for a
        // thumbnail and 2 for a full file.
        FileStateInfo fs = getFileStateByTaskId(taskId);
        if (fs == null) {
            fs = new FileStateInfo();
            fs.setTaskId(taskId);
            fs.setTransType(FileStateInfo.TRANS_TYPE.DOWNLOAD);
            fs.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
            fs.setFileSize(fileSize);
            fs.setTypeMode(isThumb ? 1 : 2);
            fs.setFileName(fileName);
            return dao.create(fs);
        }
        return 0;
    }

    /**
     * IMReceiveFileRsp 下载文件
     */
    public synchronized static int updateRecFileState(IMFile.IMReceiveFileRsp receiveFileRsp, String curDownloadDir, boolean isThumb) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();

        String fileName = receiveFileRsp.getFileName();
        long fileSize = receiveFileRsp.getFileSize();


        // Any existing row for the taskId is reused, so createOrUpdate updates it rather than
        // adding a second row; without one, a fresh object is inserted.
        FileStateInfo fileStateInfo = getFileStateByTaskId(receiveFileRsp.getTaskId());
        if (fileStateInfo == null) {
            fileStateInfo = new FileStateInfo();
        }
        fileStateInfo.setTaskId(receiveFileRsp.getTaskId());
        fileStateInfo.setFromUserId(receiveFileRsp.getFromUserId());
        fileStateInfo.setTypeMode(receiveFileRsp.getTransMode().getNumber());

        fileStateInfo.setTransType(FileStateInfo.TRANS_TYPE.DOWNLOAD);
        fileStateInfo.setFileSize(fileSize);
        // A new path is chosen only when none is stored or the stored file is gone, so an existing
        // partial ".download" file keeps its path and state. Full files take the base name of the
        // server's name, for example "x/a.jpg" gives "a.jpg", which FileUtil.getDownloadFileName
        // then adjusts for curDownloadDir. Thumbnails are named by taskId under "thums".
        if (TextUtils.isEmpty(fileStateInfo.getFilePath()) || !new File(fileStateInfo.getFilePath()).exists()) {
            fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
            if (!isThumb) {
                fileName = FileUtil.getDownloadFileName(curDownloadDir, new File(fileName).getName());
                String downloadName = curDownloadDir + "/" + fileName + ".download";
                File downFile = new File(downloadName);
                fileStateInfo.setFileName(fileName);
                fileStateInfo.setFilePath(downFile.getAbsolutePath());
            } else {
                String taskId = receiveFileRsp.getTaskId();
                fileStateInfo.setFileName(taskId);
                String path = curDownloadDir + "/thums/" + new File(taskId).getName() + ".download";
                File thumFile = new File(path);
                fileStateInfo.setFilePath(thumFile.getAbsolutePath());
            }
        }
        fileStateInfo.setRelate_task_id(receiveFileRsp.getRelateTaskId());
        dao.createOrUpdate(fileStateInfo);
        // Returns 1 whatever createOrUpdate reports.
        return 1;
    }

    public synchronized static boolean updateRecFileState(IMFile.IMFilePullDataRsp filePullData) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        FileStateInfo fileStateInfo = dao.queryBuilder().where().eq("taskId", filePullData.getTaskId()).queryForFirst();
        fileStateInfo.setOffset(filePullData.getOffset());
        // dataSize records the byte length of the data actually received in this response, not a
        // requested size.
        fileStateInfo.setDataSize(filePullData.getFileData().size());

        fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
        return dao.update(fileStateInfo) == 1;
    }

    private static Dao<FileStateInfo, Integer> getFileStateDao() throws SQLException {
        // Every method goes through this helper, so all reads and writes hit the database of the
        // user the helper was built for.
        return IMSQLiteOpenHelper.getHelper().getDao(FileStateInfo.class);
    }

    public synchronized static boolean updateFileError(String taskId) throws SQLException {

        // An empty or null taskId returns false without touching the database. Offset and dataSize
        // are reset to 0, so the next attempt starts from the beginning.
        if (!TextUtils.isEmpty(taskId)) {
            Dao<FileStateInfo, Integer> dao = getFileStateDao();
            FileStateInfo fileStateInfo = dao.queryBuilder().where().eq("taskId", taskId).queryForFirst();
            fileStateInfo.setDataSize(0);
            fileStateInfo.setOffset(0);
            //删除错误的文件不完整的缓存文件
            FileUtil.deleteFile(fileStateInfo.getFilePath());
            fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.ERROR);
            return dao.update(fileStateInfo) == 1;
        }
        return false;
    }

    public synchronized static void updateFileError(String taskId, int errorCode) throws SQLException {
        if (!TextUtils.isEmpty(taskId)) {
            Dao<FileStateInfo, Integer> dao = getFileStateDao();
            FileStateInfo fileStateInfo = dao.queryBuilder().where().eq("taskId", taskId).queryForFirst();
            // Unlike the one-argument version, this creates a row for an unknown taskId, so the
            // error code is recorded either way.
            if (fileStateInfo == null) {
                fileStateInfo = new FileStateInfo();
                fileStateInfo.setTaskId(taskId);
            }
            fileStateInfo.setDataSize(0);
            fileStateInfo.setOffset(0);
            fileStateInfo.setError_code(errorCode);
            //删除错误的文件不完整的缓存文件
            FileUtil.deleteFile(fileStateInfo.getFilePath());
            fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.ERROR);
            dao.createOrUpdate(fileStateInfo);
        }
    }

    public static void clearTable() {
        try {
            // Deletes every FileStateInfo row but keeps the table; a SQLException is printed and
            // swallowed.
            TableUtils.clearTable(getFileStateDao().getConnectionSource(), FileStateInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static int update(FileStateInfo data) throws SQLException {
        return getFileStateDao().update(data);
    }

    public static int create(FileStateInfo data) throws SQLException {
        return getFileStateDao().create(data);
    }

    public static FileStateInfo getUploadingFileByFilePath(String filePath) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        // The match needs both the path and the file's current size on disk, so a file whose size
        // has changed since it was saved no longer matches.
        long fileSize = FileUtil.getFileSize(filePath);
        return dao.queryBuilder().where().eq("filePath", filePath).and().eq("fileSize", fileSize).queryForFirst();
    }

    public static FileStateInfo getDownloadFileStateByRelTaskId(String relTaskId) throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        QueryBuilder<FileStateInfo, Integer> qb = dao.queryBuilder();
        // Only download rows are searched for the related task id.
        qb.where().eq("relate_task_id", relTaskId).and().eq("transType", FileStateInfo.TRANS_TYPE.DOWNLOAD);
       return qb.queryForFirst();

    }

    public static String getOrgTaskId(String taskId) throws SQLException{
        if(!TextUtils.isEmpty(taskId)){
            Dao<FileStateInfo, Integer> dao = getFileStateDao();
            // This reverses the relation: it returns the taskId of the row whose relate_task_id
            // equals the argument, and otherwise returns the argument unchanged, including when it
            // is null or empty.
            FileStateInfo fileStateInfo = dao.queryBuilder().where().eq("relate_task_id", taskId).queryForFirst();
            if(fileStateInfo != null)
                return fileStateInfo.getTaskId();
            else
                return taskId;
        }
        return taskId;
    }

    /**
     * 清空最后下标
     */
    public static void clearSq() throws SQLException {
        // Resets lastSq on every row, so no earlier sq can be found again through
        // getUploadFileStateBySq.
        getFileStateDao().executeRaw("update FileStateInfo set lastSq = -1");
    }

    /**
     * 获取下一个可用的sq
     */
    public static int fetchMaxSq() throws SQLException {
        Dao<FileStateInfo, Integer> dao = getFileStateDao();
        // The result is the largest stored lastSq, clamped to 1 when negative and then
        // incremented. A maximum of -1 gives 2, 0 gives 1, and 5 gives 6.
        int sq = (int) dao.queryRawValue("SELECT max(lastSq) from filestateinfo");
        sq = (sq < 0) ? 1 : sq;
        sq++;
        return sq;
    }

    public static String getRelTaskId(String taskId){
        // Returns null when no row has the taskId or when the query throws.
        String relTaskId = null;
        try {
            FileStateInfo fs = FileDAO.getFileStateByTaskId(taskId);
            if(fs != null)
                relTaskId = fs.getRelate_task_id();
        } catch (SQLException e) {
           e.printStackTrace();
        }
        return relTaskId;
    }

}
