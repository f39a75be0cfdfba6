/*
 * Each method builds one packet with RequestBuilder from the arguments as given and sends it
 * through ChatManager.sendBytes, rather than through IMSocketClient as the setting and tid
 * managers do.
 */
package com.branoro.im.sdk.manager.impl;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.UserManager;
import com.branoro.im.sdk.network.RequestBuilder;

public class UserManagerImpl implements UserManager {

    @Override
    public void refreshOnlineStatus(String[] accounts, String[] appkeys) {
        byte[] bytes = RequestBuilder.buildRefreshOnlineStatusPacket(accounts, appkeys);
        MIMClient.getManager(ChatManager.class).sendBytes(bytes);
    }

    @Override
    public void updateMyInfo(String account, String nick, String avatar, String created_at, String updated_at) {
        byte[] bytes = RequestBuilder.buildUpdateMyInfoPacket(account, nick, avatar, created_at, updated_at);
        MIMClient.getManager(ChatManager.class).sendBytes(bytes);
    }

}
