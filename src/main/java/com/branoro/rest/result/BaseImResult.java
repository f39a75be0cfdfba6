package com.branoro.rest.result;

/**
 * Reply of the contact server (RxImRestClient): {"code": 200, "msg": "...", "data": ...}. Code 200
 * means success; any other code carries the reason in msg.
 */
public class BaseImResult<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseImResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
