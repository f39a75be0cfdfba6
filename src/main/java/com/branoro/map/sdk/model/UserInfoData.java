package com.branoro.map.sdk.model;

import com.google.gson.JsonArray;

/**
 * Reply of user/get: the user and the roles granted to him, a JSON array (see MapSDK.hasRole).
 */
public class UserInfoData {
    private MapUserInfo userInfo;
    private JsonArray privileges;

    public MapUserInfo getUserInfo() {
        return userInfo;
    }

    public JsonArray getPrivileges() {
        return privileges;
    }
}
