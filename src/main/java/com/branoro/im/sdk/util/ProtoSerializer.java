/*
 * Builds a file-channel packet body: a two-byte sequence number, then the command byte, then the
 * protobuf bytes.
 */
package com.branoro.im.sdk.util;

import com.google.protobuf.MessageLite;
import com.branoro.im.sdk.type.FileCmdType;

/**
 * 文件通道包体: [sq:2 高位在前][cmd:1][protobuf]
 */
public class ProtoSerializer {

    public static byte[] serialize(int sq, FileCmdType cmd, MessageLite message) {
        // A null message yields a bare three-byte header.
        byte[] pb = message == null ? new byte[0] : message.toByteArray();
        byte[] result = new byte[3 + pb.length];
        // Only the low 16 bits of sq are kept: 0x12345 writes 0x23, then 0x45.
        result[0] = (byte) ((sq >> 8) & 0xff);
        result[1] = (byte) (sq & 0xff);
        result[2] = cmd.getByte();
        System.arraycopy(pb, 0, result, 3, pb.length);
        return result;
    }
}
