package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.UserInfoData;

/**
 * Reply of user/pwdlogin and user/autologin: the user plus the credentials to keep.
 */
public class PwdLogin extends UserInfoData {
    private String secretKey;
    private String accessToken;

    public String getSecretKey() {
        return secretKey;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
