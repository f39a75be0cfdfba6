/*
 * Carries a user ID with separate mobile and PC online-status values, stored as plain ints that
 * this class sets and returns without interpreting them.
 */
package com.branoro.im.sdk.model;

//判断用户是否在线的标识类
public class OnlineStatusUser {
    //手机是否在线
    private int mobile_online_status;
    //PC是否在线
    private int pc_online_status;
    //用户ID
    private String user_id;

    public int getMobile_online_status() {
        return mobile_online_status;
    }

    public void setMobile_online_status(int mobile_online_status) {
        this.mobile_online_status = mobile_online_status;
    }

    public int getPc_online_status() {
        return pc_online_status;
    }

    public void setPc_online_status(int pc_online_status) {
        this.pc_online_status = pc_online_status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
