/*
 * Requests online status for a user list with matching type strings, and updates an account's
 * nick, avatar, created_at and updated_at, all passed as Strings.
 */
package com.branoro.im.sdk.manager;

public interface UserManager {

    void refreshOnlineStatus(String[] userlist, String[] type);

    void updateMyInfo(String account, String nick, String avatar, String created_at, String updated_at);
}
