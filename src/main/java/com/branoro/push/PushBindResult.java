package com.branoro.push;

/**
 * Answer of the push centre's "bind" request: status 0 means bound, msg says why not.
 */
public class PushBindResult {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
