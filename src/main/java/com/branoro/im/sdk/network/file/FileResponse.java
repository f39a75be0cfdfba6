/*
 * Splits a raw frame into a one-byte transmission type, a four-byte header, the payload body and a
 * two-byte trailer, and exposes the body as bytes or as Gson-decoded JSON.
 */
package com.branoro.im.sdk.network.file;

import com.google.gson.Gson;
import com.branoro.im.sdk.type.TransmissionType;

import java.util.Arrays;

public class FileResponse {

    private byte type;
    private byte[] header;// 长度
    private byte[] data;// 消息内容
    private byte[] trailer;// 结尾


    /**
     * Needs at least seven bytes: a six-byte frame gives body bounds 5..4 and Arrays.copyOfRange
     * throws, while a seven-byte frame gives an empty body.
     */
    public FileResponse(byte[] data) {
        this.type = data[0];
        this.header = Arrays.copyOfRange(data, 1, 5);
        this.data = Arrays.copyOfRange(data, 5, data.length - 2);
        this.trailer = Arrays.copyOfRange(data, data.length - 2, data.length);
    }

    public TransmissionType getType() {
        return TransmissionType.valueOf(type);
    }

    public <T> T getInfo(Class<T> clazz) {
        String jsonStr = new String(data);
        return new Gson().fromJson(jsonStr, clazz);
    }

    public byte[] getData() {
        return data;
    }

}
