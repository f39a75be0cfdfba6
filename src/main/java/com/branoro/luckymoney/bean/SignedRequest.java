/*
 * Carries the app key, nonce, client nonce and signature of one request as plain get/set fields
 * with no checks or derivation, so any of them stays null until it is set.
 */
package com.branoro.luckymoney.bean;

/**
 * Signature of one request, sent as headers by LMRxRestInterceptor.
 */
public class SignedRequest {
    private String appKey;
    private String nonce;
    private String sign;
    private String cnonce;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCnonce() {
        return cnonce;
    }

    public void setCnonce(String cnonce) {
        this.cnonce = cnonce;
    }
}
