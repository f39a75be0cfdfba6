/*
 * Names a session and a sync mode for incremental cache updates, and prints itself as JSON.
 */
package com.branoro.im.sdk.events;

import com.google.gson.Gson;

/**
 * 增量同步数据的事件
 */
public class DiffCacheEvent {

    private String sid;
    private int mode;// 取值见 MODE_* 常量

    /**
     * Mode codes run from 0 to 6. The no-argument constructor leaves mode at 0, which is MODE_NOT.
     */
    public static final int MODE_NOT = 0, MODE_ADD_SN_AID = 1, MODE_ADD_GROUP_AID = 2, MODE_REMOVE_SN_AID = 3, MODE_REMOVE_GROUP_AID = 4, MODE_SYNC_SETTING = 5, MODE_SYNC_MULTIPLE = 6;

    public DiffCacheEvent(){

    }

    public DiffCacheEvent(String sid, int mode){
        this.sid = sid;
        this.mode = mode;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        // Gson skips static fields and, by default, null ones. Sid "s1" with mode 1 gives
        // {"sid":"s1","mode":1}, while a null sid with mode 0 gives {"mode":0}.
        return new Gson().toJson(this);
    }
}
