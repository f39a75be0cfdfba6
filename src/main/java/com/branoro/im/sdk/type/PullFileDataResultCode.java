/*
 * Plain int constants compared against resultCode; 0 means the data request succeeded.
 */
package com.branoro.im.sdk.type;

/**
 * 文件数据请求响应的结果码 (IMFilePullDataRsp.resultCode)
 */
public class PullFileDataResultCode {
    public static final int SUCCESS = 0;
    public static final int ERR_FILE_NOT_FOUND = 1;
    public static final int ERR_FILE_IO = 2;
}
