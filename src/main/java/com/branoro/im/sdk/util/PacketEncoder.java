/*
 * Frames outgoing data into packets of one type byte, a four-byte big-endian body length, the
 * body, and two checksum bytes. The JSON path runs BaseInfo.toIMJson through gzip, then
 * CryptoUtils.encrypt, then a CRC16 over the encrypted body. The public encode methods differ only
 * in logging, and encodeWithCallback also assigns the sequence and registers the callback.
 * buildProtobufPacket frames ProtoSerializer output unencrypted with zero checksum bytes, and
 * three methods return fixed control packets. readHeaderInt parses a four-byte big-endian int, and
 * gzipDecompress inflates gzip data.
 */
package com.branoro.im.sdk.util;

import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.request.RequestRawBytes;
import com.branoro.im.sdk.network.CallBackRegistry;
import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.type.TransmissionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PacketEncoder {
    /**
     * Pairs the BaseInfo with its encoded bytes in a RequestRawBytes.
     */
    public static RequestRawBytes encodeRequest(final BaseInfo baseInfo) {
        MLog.d("SendRequest: " + baseInfo.toIMJson());
        byte[] bytes = buildEncryptedPacket(baseInfo);
        return new RequestRawBytes(baseInfo, bytes);
    }

    public static byte[] encodeBytes(final BaseInfo baseInfo) {
        MLog.d("SendRequest: " + baseInfo.toIMJson());
        return buildEncryptedPacket(baseInfo);
    }

    public static byte[] encodeWithCallback(final BaseInfo baseInfo, IMCallBack callBack) {
        if (MIMClient.isDebug()) {
            MLog.d("SendRequest: " + baseInfo.toIMJson());
        }
        // A zero sq means none is assigned yet; it is set before the callback is registered and
        // before the JSON is built, so the registry key matches the sq inside the packet.
        if(baseInfo.getSq() == 0){
            baseInfo.setSq(MIMClient.getManager(SqManager.class).generateSq());
        }
        if (callBack != null) {
            // With a null callback nothing is registered, but the packet still carries the sq.
            CallBackRegistry.putCallBack(baseInfo.getSq(), callBack);
        }
        return buildEncryptedPacket(baseInfo);
    }

    public static byte[] encodeMasked(final BaseInfo baseInfo, String maskedText) {
        String log = baseInfo.toIMJson();
        // The request is logged with every occurrence of maskedText replaced, only outside debug
        // mode and only when the JSON is not empty.
        if (!MIMClient.isDebug() && !TextUtils.isEmpty(log)) {
            log = log.replace(maskedText, "******");
            MLog.d("SendRequest: " + log);
        }
        return buildEncryptedPacket(baseInfo);
    }

    private static byte[] buildEncryptedPacket(final BaseInfo baseInfo) {
        byte[] result = null;
        String json = baseInfo.toIMJson();
        try {
            // Empty JSON produces an empty body rather than an encrypted empty string.
            if (!TextUtils.isEmpty(json)) {
                result = CryptoUtils.encrypt(gzipCompress(json.getBytes()));
            }
            if (result == null) {
                result = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // An exception from gzip or encryption also falls back to an empty body, so a 7-byte
            // packet with length 0 is still built.
            if (result == null) {
                result = new byte[0];
            }
        }

        Crc16 crc16 = new Crc16();
        crc16.reset();
        // The CRC covers only the encrypted body, not the type or length bytes.
        crc16.update(result, 0, result.length);
        byte[] resultCRC16 = crc16.getCrcBytes();

        byte[] expectPacket = new byte[1 + 4 + result.length + 2]; //1:类型, 4:包长, n:包体, 2:校验
        expectPacket[0] = TransmissionType.JSON_ENCRYPT.getByte();
        //包长
        expectPacket[1] = (byte) ((result.length >> 24) & 0xff); //高8位
        expectPacket[2] = (byte) ((result.length >> 16) & 0xff);
        expectPacket[3] = (byte) ((result.length >> 8) & 0xff);
        expectPacket[4] = (byte) ((result.length) & 0xff); //低8位
        //包体
        int index = 0;
        for (int i = 5; i < result.length + 5; i++) {
            expectPacket[i] = result[index++];
        }
        //校验
        expectPacket[expectPacket.length - 2] = resultCRC16[1];
        expectPacket[expectPacket.length - 1] = resultCRC16[0];

        return expectPacket;
    }

    public static byte[] heartbeatPacket() {
        if (MIMClient.isDebug() && MIMClient.getIMCommand().isHeartBeatOpen()) {
            MLog.v("send HeartBeat");
        }
        // Seven bytes: the type byte, four zero length bytes, then 0xFF 0xFF in the checksum
        // slots, with the body array supplying only zeros.
        byte[] data = new byte[7];
        data[0] = TransmissionType.HEARTBEAT_RSP.getByte();
        byte[] body = new byte[5];
        body[2] = 0;
        body[3] = 0;
        body[4] = 0;
        body[1] = 0;

        byte[] checksum = new byte[2];
        checksum[0] = (byte) 0xFF;
        checksum[1] = (byte) 0xFF;

        data[1] = body[2];
        data[2] = body[3];
        data[3] = body[4];
        data[4] = body[1];
        data[5] = checksum[0];
        data[6] = checksum[1];
        return data;
    }

    public static byte[] negotiateReqPacket() {
        if (MIMClient.isDebug()) {
            MLog.v("send GotiateReq");
        }
        // Fixed eight-byte packet in which only the type byte differs from negotiateRspPacket.
        byte[] data = {TransmissionType.NEGOTIATE_REQ.getByte(), 0, 0, 0, 1, 42, -97, 62};
        return data;
    }

    public static byte[] negotiateRspPacket() {
        if (MIMClient.isDebug()) {
            MLog.v("send GotiateRsp");
        }
        byte[] data = {TransmissionType.NEGOTIATE_RSP.getByte(), 0, 0, 0, 1, 42, -97, 62};
        return data;
    }

    public static int readHeaderInt(byte[] header) {
        // Builds a big-endian int from the first four bytes, with shifts and masks that stop sign
        // extension of bytes 1 to 3, so {0, 0, 1, 2} gives 258 while byte 0 supplies the sign.
        return header[0] << 24 | (header[1] << 24) >>> 8 | header[2] << 8 & 0xFF00 | header[3] & 0xFF;
    }


    public static byte[] buildProtobufPacket(int sq, FileCmdType cmd, MessageLite message) {
        //实际的send数据
        byte[] result = ProtoSerializer.serialize(sq, cmd, message);

        //校验位置零
        byte[] resultCRC16 = new byte[2];

        byte[] expectPacket = new byte[1 + 4 + result.length + 2]; //1:类型, 4:包长, n:包体, 2:校验
        expectPacket[0] = TransmissionType.JSON.getByte();
        //包长
        expectPacket[1] = (byte) ((result.length >> 24) & 0xff); //高8位
        expectPacket[2] = (byte) ((result.length >> 16) & 0xff);
        expectPacket[3] = (byte) ((result.length >> 8) & 0xff);
        expectPacket[4] = (byte) ((result.length) & 0xff); //低8位
        //包体
        int index = 0;
        for (int i = 5; i < result.length + 5; i++) {
            expectPacket[i] = result[index++];
        }
        //校验
        expectPacket[expectPacket.length - 2] = resultCRC16[1];
        expectPacket[expectPacket.length - 1] = resultCRC16[0];

        return expectPacket;
    }

    private static byte[] gzipCompress(byte[] input) throws IOException {
        // The input length is only a starting capacity, and the buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(input);
        // close finishes the deflate stream and writes the gzip trailer, so it must come before
        // toByteArray or the output would be incomplete.
        gzip.close();
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    /**
     * 使用gzip进行解压缩
     */
    public static byte[] gzipDecompress(byte[] compressed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        GZIPInputStream ginzip = null;
        // Stays null when reading fails, so callers get null rather than partial output.
        byte[] decompressed = null;
        try {
            ginzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int count = -1;
            // Reads 256 bytes at a time until read returns -1 at end of stream.
            while ((count = ginzip.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
            decompressed = out.toByteArray();
            ginzip.close();
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes again on every path so the stream is released even when reading failed; a
            // second close after success has no effect.
            if (ginzip != null) {
                try {
                    ginzip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return decompressed;
    }

}
