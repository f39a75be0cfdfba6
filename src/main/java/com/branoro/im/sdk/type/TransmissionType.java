/*
 * Maps the first byte of a network packet to a packet type and back; the byte given to each
 * constant is its only identity on the wire.
 */
package com.branoro.im.sdk.type;

/**
 * 网络包类型: 包头第一个字节 [type:1][len:4][body][crc:2]
 */
public enum TransmissionType {
    JSON((byte) 1),//明文JSON
    JSON_ENCRYPT((byte) 2),//AES(GZIP(JSON))
    HEARTBEAT_REQ((byte) 3),//心跳请求
    HEARTBEAT_RSP((byte) 4),//心跳响应
    NEGOTIATE_REQ((byte) 5),//协商请求
    NEGOTIATE_RSP((byte) 6),//协商响应
    PB((byte) 7),//protobuf(文件通道)
    UNKNOWN((byte) -1);

    private final byte value;

    TransmissionType(byte value) {
        this.value = value;
    }

    public byte getByte() {
        return value;
    }

    /**
     * Unmatched bytes return UNKNOWN instead of throwing, and a -1 byte also maps to UNKNOWN.
     */
    public static TransmissionType valueOf(byte value) {
        for (TransmissionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
