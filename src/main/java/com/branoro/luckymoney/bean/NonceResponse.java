package com.branoro.luckymoney.bean;

/**
 * Reply of getNonce: data is the nonce the server hands out for signing.
 */
public class NonceResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
