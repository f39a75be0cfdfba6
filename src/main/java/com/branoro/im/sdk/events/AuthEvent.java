/*
 * Describes a login authentication outcome. The constructor fixes only the auth type; the failure
 * code and message and the kick source and reason stay null until their setters run.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.AuthType;

/**
 * 登录鉴权事件
 */
public class AuthEvent {
    //鉴权方式
    private AuthType authType;
    //错误码
    private String failedCode;
    //错误描述
    private String failedMsg;
    //Kick 错误
    private String kickedFrom;
    /**
     * Paired with kickedFrom. Both are set only by setters, so they stay null on an event that was
     * not built for a kick.
     */
    private String kickedReason;

    public AuthEvent(AuthType authType) {
        this.authType = authType;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public String getKickedFrom() {
        return kickedFrom;
    }

    public void setKickedFrom(String kickedFrom) {
        this.kickedFrom = kickedFrom;
    }

    public String getKickedReason() {
        return kickedReason;
    }

    public void setKickedReason(String kickedReason) {
        this.kickedReason = kickedReason;
    }

    public String getFailedCode() {
        return failedCode;
    }

    public void setFailedCode(String failedCode) {
        this.failedCode = failedCode;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }
}
