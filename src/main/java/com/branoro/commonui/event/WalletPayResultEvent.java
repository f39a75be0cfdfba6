package com.branoro.commonui.event;

/** The result text a wallet page returned for a payment. */
public class WalletPayResultEvent {
    private String result;

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
