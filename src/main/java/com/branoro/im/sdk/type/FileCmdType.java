/*
 * Maps the one-byte cmd of a file-channel packet to a constant and back.
 */
package com.branoro.im.sdk.type;

/**
 * 文件通道命令字: 包体 [sq:2][cmd:1][protobuf]
 */
public enum FileCmdType {
    IMSendFileReq((byte) 1),//上传文件请求
    IMSendFileRsp((byte) 2),//上传文件请求响应
    IMReceiveFileReq((byte) 3),//获取文件信息请求
    IMReceiveFileRsp((byte) 4),//获取文件信息响应
    IMFilePullDataReq((byte) 5),//文件数据请求
    IMFilePullDataRsp((byte) 6),//文件数据请求的响应
    IMFileState((byte) 7),//文件状态通知
    UNKNOWN((byte) -1);

    private final byte value;

    FileCmdType(byte value) {
        this.value = value;
    }

    public byte getByte() {
        return value;
    }

    /**
     * Linear scan over values(); any byte without a match, e.g. 9, gives UNKNOWN, and so does -1,
     * UNKNOWN's own value.
     */
    public static FileCmdType valueOf(byte value) {
        for (FileCmdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
