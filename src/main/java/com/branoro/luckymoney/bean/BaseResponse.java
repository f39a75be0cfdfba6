package com.branoro.luckymoney.bean;

/**
 * Envelope of every red-packet reply: code 1 is success, other codes are listed in
 * SignedRestManager.initMessages.
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
