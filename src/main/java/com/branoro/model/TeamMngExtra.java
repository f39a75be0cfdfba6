package com.branoro.model;

import java.util.HashMap;

/**
 * Extra handed to the team task-management H5 module (com.branoro.msd.taskManagerNew) through
 * PluginBean.createExtra: the team's task-management id, the page to open and, for a task or
 * share message, the id of that task or share.
 */
public class TeamMngExtra extends HashMap<String, String> {

    public static final String KEY_TEAM_ID = "teamId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TYPE_ID = "typeId";

    public TeamMngExtra(String taskmngId) {
        put(KEY_TEAM_ID, taskmngId);
    }

    /** 团队首页 */
    public TeamMngExtra team() {
        put(KEY_TYPE, "team");
        return this;
    }

    /** 任务详情 */
    public TeamMngExtra task() {
        put(KEY_TYPE, "task");
        return this;
    }

    /** 分享详情 */
    public TeamMngExtra share() {
        put(KEY_TYPE, "share");
        return this;
    }

    /** 新建任务 */
    public TeamMngExtra newTask() {
        put(KEY_TYPE, "newTask");
        return this;
    }

    /** 新建分享 */
    public TeamMngExtra newShare() {
        put(KEY_TYPE, "newShare");
        return this;
    }

    public TeamMngExtra typeId(String typeId) {
        put(KEY_TYPE_ID, typeId);
        return this;
    }
}
