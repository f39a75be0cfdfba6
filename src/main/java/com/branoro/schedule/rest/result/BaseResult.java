/*
 * Common status fields of the schedule replies; subclasses add a typed data payload beside code
 * and msg.
 */
package com.branoro.schedule.rest.result;

/**
 * Envelope of every schedule reply: code 0 is success.
 */
public class BaseResult {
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

    /**
     * Only code decides success; msg is not consulted.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
