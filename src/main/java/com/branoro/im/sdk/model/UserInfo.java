/*
 * Holds an IM user's profile: username, account, nick, avatar, and creation and update times.
 * Every field is a String, stored and returned through plain accessors with no parsing, checks or
 * defaults, so an unset field stays null.
 */
package com.branoro.im.sdk.model;

/**
 * IM 用户 (登录结果 loginRes.user, user/updateMyInfo)
 */
public class UserInfo {
    private String username;
    private String account;
    private String nick;
    private String avatar;
    /**
     * Both timestamps are kept as text exactly as received, and nothing in this class converts or
     * compares them.
     */
    private String created_at;
    private String updated_at;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
