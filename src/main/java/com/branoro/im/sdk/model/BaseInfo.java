/*
 * Generic envelope pairing sid, cid and sequence number sq with a typed payload; toIMJson builds
 * the wire JSON by hand rather than serializing the object.
 */
package com.branoro.im.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 请求/响应信封: {"sid","cid","sq","data"}
 */
public class BaseInfo<T> {
    private String sid;
    private String cid;
    private int sq;
    private T data;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * 只序列化信封的四个字段, 子类自己的字段不进入报文
     */
    public String toIMJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("sid", sid);
        obj.addProperty("cid", cid);
        obj.addProperty("sq", sq);
        // A null payload leaves the data key out entirely rather than sending an explicit null.
        if (data != null) {
            // A fresh default Gson serializes the payload's runtime class, so subclass fields are
            // included and the payload's own null fields are dropped.
            obj.add("data", new Gson().toJsonTree(data));
        }
        return obj.toString();
    }
}
