/*
 * Names of the Intent extra keys shared between screens; each value string is the key actually
 * written and read.
 */
package com.branoro.schedule.util;

/**
 * Intent 中的通用key.
 */
public class ExtraKeys {

    public static final String FDID = "fdid";// 日程唯一标识
    public static final String TITLE = "title";// 标题
    public static final String ICON_LIST = "iconlist";// 头像列表
    public static final String NAME_LIST = "namelist";// 人名列表
    /**
     * These two keys use an EXTRA_ prefixed form, unlike the plain lowercase names of the other
     * keys.
     */
    public static final String CHOOSE_USER = "EXTRA_CHOOSE_USER";
    public static final String CHOOSE_RESULT = "EXTRA_CHOOSE_RESULT";
    public static final String IS_COMPERE_SELECT = "isCompereselect"; // 是否选择主持人的标识
    public static final String JID = "jid";// 人员JID
    public static final String JIDS = "jids";// 群组人员的JID所组成List
    public static final String REPEAT = "repeat";// 周期
    public static final String REMIND = "remind";// 提醒

}
