/*
 * Holds preference file names and the keys stored in them. Every constant named USER_ has a value
 * starting with "user_", and every constant named SYS_ has one starting with "sys_". That matches
 * the two prefix constants and the per-account and system tables their comments describe.
 * PRE_USER_NAME is a format template, so formatting it with an account id such as "u42" gives
 * "u42_preferences". Only the string values reach storage, so changing a value makes anything
 * saved under the old key unreachable.
 */
package com.branoro.utils.constants;

public class PrefConstant {

    /**
     * Name of the default preference file, separate from the per-account tables built from
     * PRE_USER_NAME.
     */
    public static final String PRE_DEFAULT_NAME = "com.branoro.connect_preferences";

    public static final String USER_COOKIE = "user_cookie";
    public static final String USER_SSOTOKEN = "user_ssotoken";
    public static final String USER_SESSIONKEY = "user_sessionkey";
    public static final String USER_PASSWORD = "user_password";
    /**
     * The stored key is spelled "user_signature" even though the constant's name differs; code
     * that reads by string must use the value.
     */
    public static final String USER_SIGNATRUE = "user_signature";
    public static final String USER_ACCESSTOKEN = "user_accesstoken";
    public static final String USER_HEAD_IMAGE_URL="user_head_image_url";

    // 免打扰人员uid列表
    public static final String USER_NO_DISTURB_LIST = "user_no_disturb_list";
    // 显示消息内容
    public static final String USER_REMINDER_SHOW_MESSAGE_CONTENT = "user_reminder_show_message_content";

    // 接收消息
    public static final String USER_REMINDER_ACCEPT_MSG = "user_reminder_accept_msg";

    // 声音提示
    public static final String USER_REMINDER_VOICE_TIP = "user_reminder_voice_tip";

    // 震动提示
    public static final String USER_REMINDER_VIBRATE_TIP = "user_reminder_vibrate_tip";

    // 消息免打扰时间
    public static final String USER_REMINDER_HARASS_TIME = "user_reminder_harass_time";

    //首次启动提示功能介绍
    public static final String USER_SHOW_APP_TIPS = "user_first_login";

    //是否显示 历史消息天数设定提示
    public static final String USER_SHOW_HISTORY_TIPS = "user_show_history_tips";

    //是否显示 通知关闭提示设定提示
    public static final String USER_SHOW_NOTIFICATION_DISABLE_TIPS = "user_show_notification_disable_tips";

    /**
     * 用户字体大小
     */
    public static final String USER_FONT_SIZE = "user_font_size";

    /**
     * The lock-pattern group runs from here to USER_VERIFY_PWD_PATTERN, and every key in it
     * carries the user_ prefix.
     */
    public static final String USER_LOCK_PATTERN = "user_lock_pattern";

    public static final String USER_LOCK_PATTERN_TYPE = "user_lock_pattern_type";

    public static final String USER_LOCK_PATTERN_ENABLE = "user_lock_pattern_enable";

    public static final String USER_LOCK_PATTERN_IS_SET = "user_lock_pattern_is_set";

    public static final String USER_LOCK_PATTERN_SKIP = "user_lock_pattern_skip";

    /**
     * The constant name keeps the spelling "CHOOSEN", matching its stored value.
     */
    public static final String USER_HAS_CHOOSEN_LOCK = "user_has_choosen_lock";

    public static final String USER_VERIFY_PWD_PATTERN = "user_verify_pwd_pattern";


    public static final String USER_AUTO_REPACK = "user_auto_repack";

    /**
     * System-prefixed keys, such as the language and the last signed-in uid and name.
     */
    public static final String SYS_LANGUAGE = "sys_language";
    public static final String SYS_LAST_LOGIN_UID = "sys_last_login_uid";
    public static final String SYS_LAST_LOGIN_NAME = "sys_last_login_name";

    // 登陆用户缓存
    public static final String USER_FOUND_CACHE = "user_found_cache";
    // 扫描二维码登陆
    public static final String SYS_LOGIN_HREF_CACHE = "sys_login_href_cache";

    /**
     * 用户偏好信息表，每个用户账号创建一个
     */
    public static final String PRE_USER_NAME = "%s_preferences";
    /**
     * Starts with "user_" like the per-account keys, though its name does not begin with USER_.
     */
    public static final String PRE_DEFAULT_ACCESS = "user_app_access";
    /**
     * Prefix shared by every value of a USER_-named key in this class, including
     * USER_SHOW_APP_TIPS, whose value is "user_first_login".
     */
    public static final String USER_ = "user_";
    // 系统偏好信息表
    public static final String SYS_ = "sys_";

    /**
     * sys_-prefixed, so it follows the system-table convention.
     */
    public static final String SYS_VERSION_CODE = "sys_version_code";
    // 键盘的窗口高度
    public static final String SYS_KEYBOARD_HEIGHT = "sys_keyboard_height";

    /**
     * Two separate sys_ keys for the organisation pre-download time and update time.
     */
    public static final String SYS_LAST_ORG_PRE_DOWNLOAD_TIME = "sys_last_org_pre_download_time";

    public static final String SYS_LAST_ORG_UPDATE_TIME = "sys_last_org_update_time";

    public static final String SYS_AFTER_INSTALL = "sys_after_install";

    // 登录页面上一次登录的用户名
    public static final String SYS_LAST_LOGIN_PAGE_USERNAME = "sys_last_login_page_username";

    /**
     * Together with USER_HAS_VOICE_TRAIN, these are per-user flags with the user_ prefix.
     */
    public static final String USER_HAS_FACE_TRAIN = "user_has_face_train";

    public static final String USER_HAS_VOICE_TRAIN = "user_has_voice_train";

    /**综合搜索搜索历史*/
    public static final String USER_SEARCH_HISTORY = "user_search_history";

    /*语音听写*/
    public static final String PREF_KEY_IAT_SHOW = "pref_key_iat_show";
    /**
     * These speech-input keys, like pref_key_iat_show above, carry neither the user_ nor the sys_
     * prefix.
     */
    public static final String IAT_LANGUAGE_PREFERENCE="iat_language_preference";
    public static final String IAT_VADBOS_PREFERENCE="iat_vadbos_preference";
    public static final String IAT_VADEOS_PREFERENCE="iat_vadeos_preference";
    public static final String IAT_PUNC_PREFERENCE="iat_punc_preference";
}
