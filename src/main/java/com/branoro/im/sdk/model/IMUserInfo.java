/*
 * Holds a login result: the user's profile, an access token, a secret key and a privileges object.
 * Each is set and read through plain accessors with no checks, and null is kept as given.
 */
package com.branoro.im.sdk.model;

/**
 * 登录结果 data.loginRes
 */
public class IMUserInfo {
    private UserInfo user;
    private String accessToken;
    private String secretKey;
    private PrivilegesInfo privileges;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public PrivilegesInfo getPrivileges() {
        return privileges;
    }

    public void setPrivileges(PrivilegesInfo privileges) {
        this.privileges = privileges;
    }
}
