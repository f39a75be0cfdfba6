package com.branoro.im.sdk.network.file;

/**
 * 下载用的文件通道连接 (IMReceiveFileReq / IMFilePullDataReq), 与上传的 FileSocketClient 各占一条连接
 */
public class FileSocketClientRec extends FileSocketClient {

    public FileSocketClientRec(String host, int port) {
        super(host, port);
    }
}
