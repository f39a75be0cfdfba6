/*
 * Splits a received frame into its parts and turns the body into a JSON string. The byte-array
 * constructor cuts the buffer into a one-byte type, a four-byte header, the body and a two-byte
 * checksum, then decodes the content at once. getContent caches the decoded text so later calls
 * reuse it. The no-argument constructor leaves every field at its default, so that packet holds
 * only what setContent and setReady give it.
 */
package com.branoro.im.sdk.network;

import android.text.TextUtils;

import com.branoro.im.sdk.type.TransmissionType;
import com.branoro.im.sdk.util.CryptoUtils;
import com.branoro.im.sdk.util.PacketEncoder;

import java.util.Arrays;

/**
 * 网络包
 */
public class Packet {

    /**
     * 网络包类型
     */
    private byte type;

    /**
     * 包头
     */
    private byte[] headerBytes;

    /**
     * 包体
     */
    private byte[] body;


    /**
     * 网络包内容
     */
    private String content;

    /**
     * 校验和数据
     */
    private byte[] checksum;

    /**
     * 原始数据
     */
    private byte[] raw;

    /**
     * 分包结果(true:组装完成)
     */
    private boolean ready;

    /**
     * 组包
     */
    public Packet() {

    }

    /**
     * The buffer must hold at least seven bytes; with fewer, indexing or a range copy throws. For
     * a ten-byte buffer, the type is byte 0, the header is bytes 1–4, the body is bytes 5–7 and
     * the checksum is bytes 8–9. raw keeps the caller's array itself, not a copy.
     */
    public Packet(byte[] buffer) {
        raw = buffer;
        type = buffer[0];
        headerBytes = Arrays.copyOfRange(buffer, 1, 5);
        body = Arrays.copyOfRange(buffer, 5, buffer.length - 2);
        checksum = Arrays.copyOfRange(buffer, buffer.length - 2, buffer.length);
        getContent();
    }

    /**
     * 获取包类型
     *
     * @return TransmissionType
     */
    public TransmissionType getType() {
        return TransmissionType.valueOf(type);
    }

    /**
     * 获取JSON数据内容
     *
     * @return String
     */
    public String getContent() {
        // Decodes only while no content is cached and the body has bytes, so a value from
        // setContent or an earlier decode wins. JSON bodies are read as UTF-8; JSON_ENCRYPT bodies
        // are decrypted, gunzipped, then read. Other types leave content unset. An exception is
        // printed and swallowed, leaving content empty so the next call tries again.
        if (TextUtils.isEmpty(content) && body != null && body.length > 0) {
            try {
                switch (getType()) {
                    case JSON:
                        content = new String(body, "UTF-8");
                        break;
                    case JSON_ENCRYPT:
                        content = new String(PacketEncoder.gzipDecompress(CryptoUtils.decrypt(body)), "UTF-8");
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 获取检验和
     *
     * @return byte[]
     */
    public byte[] getChecksum() {
        return checksum;
    }

    /**
     * @return boolean
     */
    public boolean getReady() {
        return ready;
    }

    /**
     * @param ready ready
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }


    public byte[] getRaw() {
        return raw;
    }

    /**
     * @param content content
     */
    public void setContent(String content) {
        this.content = content;
    }

}
