/*
 * ORMLite-mapped row tracking one file transfer: its task id, file facts, direction, state and how
 * far data has moved. The helper methods at the end derive a 0..1 progress, a percent string and a
 * completion check from offset, dataSize, fileSize, transState and the file on disk.
 */
package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.Locale;

/**
 * 文件传输状态, 表 "FileStateInfo" (上传/下载各一行, 以 taskId 关联消息)
 */
@DatabaseTable(tableName = "FileStateInfo")
public class FileStateInfo {

    /**
     * ORMLite stores enum columns by constant name by default, so renaming or removing a constant
     * here or in TRANS_STATE breaks rows already saved, while appending a new one does not.
     */
    public enum TRANS_TYPE {
        UPLOAD,
        DOWNLOAD
    }

    public enum TRANS_STATE {
        PREPARATION,
        TRANSING,
        PAUSE,
        RESUME,
        CANCEL,
        DONE,
        ERROR
    }

    /**
     * ORMLite assigns this on insert, and a new object holds 0 until it is created. ORMLite also
     * needs the implicit no-arg constructor, so any added constructor must come with an explicit
     * empty one.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String taskId;
    @DatabaseField
    private int lastSq;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private long fileSize;
    @DatabaseField
    private String md5;
    /**
     * Expected to hold an IMFile.FileType number; getFileType maps it back to the enum, with a
     * fallback.
     */
    @DatabaseField
    private int typeMode;
    @DatabaseField
    private int needThum;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private TRANS_TYPE transType;
    @DatabaseField
    private TRANS_STATE transState;
    /**
     * Together with dataSize, this counts as data already transferred, because getProcessF uses
     * offset + dataSize.
     */
    @DatabaseField
    private long offset;
    @DatabaseField
    private int dataSize;
    @DatabaseField
    private String relate_task_id;
    @DatabaseField
    private int error_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getLastSq() {
        return lastSq;
    }

    public void setLastSq(int lastSq) {
        this.lastSq = lastSq;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    public int getNeedThum() {
        return needThum;
    }

    public void setNeedThum(int needThum) {
        this.needThum = needThum;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public TRANS_TYPE getTransType() {
        return transType;
    }

    public void setTransType(TRANS_TYPE transType) {
        this.transType = transType;
    }

    public TRANS_STATE getTransState() {
        return transState;
    }

    public void setTransState(TRANS_STATE transState) {
        this.transState = transState;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public String getRelate_task_id() {
        return relate_task_id;
    }

    public void setRelate_task_id(String relate_task_id) {
        this.relate_task_id = relate_task_id;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    /**
     * 传输方式 (typeMode 即 IMFile.FileType 的值)
     */
    public IMFile.FileType getFileType() {
        // valueOf returns null for any number it does not know, including the default 0, so those
        // fall back to offline: typeMode 1 gives FILE_TYPE_ONLINE, while 0 or 7 give
        // FILE_TYPE_OFFLINE.
        IMFile.FileType type = IMFile.FileType.valueOf(typeMode);
        return type != null ? type : IMFile.FileType.FILE_TYPE_OFFLINE;
    }

    /**
     * 已传输的比例 0..1
     */
    public float getProcessF() {
        // With an unknown or zero size no ratio can be computed, so the state alone decides: 1
        // when DONE, otherwise 0.
        if (fileSize <= 0) {
            return transState == TRANS_STATE.DONE ? 1f : 0f;
        }
        // For example, offset 4096, dataSize 1024 and fileSize 10240 give 5120/10240 = 0.5; min
        // caps a final chunk that runs past fileSize at 1.
        return Math.min(1f, (float) (offset + dataSize) / fileSize);
    }

    /**
     * 已传输的百分比, 如 "45%"
     */
    public String getProcess() {
        // Truncates rather than rounds, so 0.456 gives "45%" and 0.999 gives "99%"; Locale.ROOT
        // keeps ASCII digits whatever the device locale.
        return String.format(Locale.ROOT, "%d%%", (int) (getProcessF() * 100));
    }

    /**
     * 传输完成且本地文件完整
     */
    public boolean isOk() {
        // If the transfer is not finished or no path is recorded, there is nothing to check on
        // disk, so the result is false.
        if (transState != TRANS_STATE.DONE || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        // An upload only needs the file to exist. A download with a known size must also be
        // exactly fileSize bytes long, so fileSize 2048 with a 1024-byte file gives false.
        return file.exists() && (transType != TRANS_TYPE.DOWNLOAD || fileSize <= 0 || file.length() == fileSize);
    }
}
