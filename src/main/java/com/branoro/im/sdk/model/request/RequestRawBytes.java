/*
 * Pairs a request object with a byte array so the bytes can later be matched back to their request
 * by sequence number.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.model.BaseInfo;

/**
 * 请求对象及其序列化后的byte[]数据
 */
public class RequestRawBytes {
    private BaseInfo baseInfo;
    private byte[] data;

    public RequestRawBytes(BaseInfo baseInfo,byte[] data) {
        this.baseInfo = baseInfo;
        this.data = data;
    }
    //获取请求的序号
    public int getSq() {
        return baseInfo.getSq();
    }

    public byte[] getData() {
        return data;
    }
}
