/*
 * Maps message type numbers to constants and, nested in them, the sub-types, each tagged with a
 * (type, subType) pair of ints. MessageType.getType finds a type constant by position, while
 * SubType.getSubType looks a pair up in a map built once when SubType is loaded, falling back to
 * UNKNOW for any pair not declared.
 */
package com.branoro.im.sdk.type;

import java.util.HashMap;

/**
 * 消息类型
 */
public enum MessageType {
    /**
     * Declaration order matters: each constant's ordinal equals its type value, 0 through 9, which
     * getType relies on.
     */
    MESSAGE_FREE(0),//自由消息，不带任何格式
    MESSAGE_CHAT(1),//聊天消息（群聊、私聊）
    MESSAGE_NOTIFICATION_GROUP(2),//群组通知（建群、加群、踢群等）
    MESSAGE_NOTIFICATION_NORMAL(3),//普通通知（单聊消息已读等）
    MESSAGE_MAIL(4),//邮件
    MESSAGE_UPCOMING(5),//日程
    MESSAGE_APP(6),//App推送
    MESSAGE_Other(7),//其它
    MESSAGE_SER_NO(8),//服务号
    MESSAGE_REMOTE_CONTROL(9);

    /**
     * Package-private, so code in this package can read it directly as well as through
     * getTypeValue.
     */
    int type;


    MessageType(int type) {
        this.type = type;
    }

    public int getTypeValue() {
        return type;
    }

    public static MessageType getType(int msg) {
        // Indexes values() by position, so getType(3) returns MESSAGE_NOTIFICATION_NORMAL; a
        // number below 0 or above 9 throws ArrayIndexOutOfBoundsException instead of returning a
        // default.
        return MessageType.values()[msg];
    }

    public enum SubType {
        /**
         * Returned by getSubType for any pair without a constant; its own pair is (-1, -1).
         */
        UNKNOW(-1, -1),

        // MESSAGE_CHAT
        MESSAGE_CHAT_UNKNOW(1, 0),
        MESSAGE_CHAT_COMMON(1, 1),            // 通用文本（包括 Emoji）
        MESSAGE_CHAT_SHARE(1, 2),             // 分享，原名"分享"
        MESSAGE_CHAT_RED_PACKET(1, 3),        // 红包
        MESSAGE_CHAT_CLOUD_DISK(1, 4),        // 云盘
        MESSAGE_CHAT_RED_PACKET_TIP(1, 5),    // 红包支付成功的消息提醒
        MESSAGE_CHAT_LOCATION(1, 6),          // 定位
        MESSAGE_CHAT_FILE(1, 7),              // 文件，原名"上传文件"
        MESSAGE_CHAT_IMAGE(1,8),              // 图片
        MESSAGE_CHAT_AUDIO(1,9),              //语音
        MESSAGE_CHAT_TOMAN(1,10),             //动效消息
        MESSAGE_CHAT_RICHTEXT(1,11),          //非文件语音图片类的链接
        MESSAGE_CHAT_TIMETAG(1,12),           //消息时间戳
        MESSAGE_CHAT_LOADING(1,13),           //loading框
        MESSAGE_CHAT_LABEL(1,14),             //标签
        MESSAGE_CHAT_VIBRATE(1,15),            //抖动
        MESSAGE_CHAT_TASKMNG(1,16),           //任务
        MESSAGE_CHAT_TASK_NOTICE(1,17),       //代办通知

        MESSAGE_CHAT_SCHEDULE(1,18),          //日程
        MESSAGE_CHAT_TELEPHONE(1,19),         //固话
        MESSAGE_CHAT_VIDEO(1,20),             //视频
        /**
         * Sub-type 21 has no chat constant, so getSubType(1, 21) returns UNKNOW.
         */
        MESSAGE_CHAT_BULLETIN(1,22),          //公告类消息
        MESSAGE_CHAT_VIDEO_CONFERENCE(1,23),          //视频会议消息

        // MESSAGE_NOTIFICATION
        MESSAGE_NOTIFICATION_GROUP_CREATE(2, -1),             // 建群
        // MESSAGE_NOTIFICATION_GROUP
        MESSAGE_NOTIFICATION_GROUP_UNKNOWN(2, 0),
        MESSAGE_NOTIFICATION_GROUP_INVITE_MEMBER(2, 1),       // 邀请成员
        MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE(2, 2), // 成员申请函邀
        MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE(2, 3),       // 拒绝函邀
        MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED(2, 4),        // 添加群成员
        MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED(2, 5),      // 踢群成员
        MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED(2, 6),     // 转让群
        MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED(2, 7),       // 成群管理员
        MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED(2, 8),     // 撤群管理员
        MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED(2, 9),        // 修改群信息
        MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED(2, 10),// 修改群个人信息
        MESSAGE_NOTIFICATION_GROUP_DISMISSED(2, 11),          // 解散群
        MESSAGE_NOTIFICATION_GROUP_NEW(2, 12),                // 新群
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED(2, 13),     // 发布群公告
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED(2, 14),   // 撤销群公告
        MESSAGE_NOTIFICATION_GROUP_FILE_ADDED(2, 15),         // 发布群共享文件
        MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED(2, 16),       // 撤销群共享文件
        MESSAGE_NOTIFICATION_GROUP_P2P_JOINED(2, 17),         // 预约群P2P准备
        MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED(2, 18),         // 预约群P2P取消
        MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE(2, 19),      // 同意函邀

        // MESSAGE_NOTIFICATION_NORMAL
        MESSAGE_NOTIFICATION_NORMAL_UNKNOWN(3, 0),             // 普通通知
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ(3, 1),       // 私聊单条消息对方已读
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL(3, 2),     // 撤回单条私聊消息
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ(3, 3),  // 已读、未读全部消息，更新接收会话管理
        MESSAGE_NOTIFICATION_NORMAL_P2P_SERVICE_HELPER(3, 4),  // 消息助手的好友申请
        MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP(3, 5),  //全员或指定红包消息提示

        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP(3, 6),  //文件消息提示
        /**
         * Values from 100 up share type 3 with the small sub-types; the gap at 102 makes
         * getSubType(3, 102) return UNKNOW.
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_ONLINE_FINISHED(3, 100),// 在线发送完毕
        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_ONLINE_CANCEL(3, 101),// 在线取消
        MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING(3, 103),  // 输入中...


        //REMOTE_CONTROL
        MESSAGE_REMOTE_CONTROL_UNKNOWN(9, 0),
        MESSAGE_REMOTE_CONTROL_REQUEST_CONTROL(9, 1),     //请求远程控制与协助
        MESSAGE_REMOTE_CONTROL_INVITE_ASSISTANCE(9, 2),   //邀请远程控制与协助
        MESSAGE_REMOTE_CONTROL_RECEIVE_REQUEST(9, 3),     //接受请求
        MESSAGE_REMOTE_CONTROL_REJECT_REQUEST(9, 4),      //拒绝请求
        MESSAGE_REMOTE_CONTROL_RECEIVE_INVITE(9, 5),      //接受邀请
        MESSAGE_REMOTE_CONTROL_REJECT_INVITE(9, 6),       //拒绝邀请
        MESSAGE_REMOTE_CONTROL_STOP_CONTROL(9, 7),        //取消远程控制与协助

        ;

        /**
         * A plain int matched to MessageType only by value, for example 9 for
         * MESSAGE_REMOTE_CONTROL; nothing checks that it names a declared type.
         */
        int type; // 消息大的分类
        int subType;  // 消息的子分类

        SubType(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }

        /**
         * Returns only the sub-type number, so constants of different types can return the same
         * value: MESSAGE_CHAT_IMAGE and MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED both give 8.
         */
        public int getValue() {
            return subType;
        }

        // 根据 Type 和 SubType 找到对应的 MessageSubType
        private static final String TYPE_KEY = "%s-%s";
        /**
         * Filled in a static block because an enum constructor cannot use the enum's static
         * fields; every declared pair is unique, and a repeated pair would leave only the later
         * constant reachable.
         */
        private static final HashMap<String, SubType> map = new HashMap<>();

        static {
            for (SubType dir : SubType.values())
                map.put(String.format(TYPE_KEY, dir.type, dir.subType), dir);
        }

        public static SubType getSubType(int type, int subType) {
            // Builds the same key as the static block: (1, 8) gives "1-8" and MESSAGE_CHAT_IMAGE,
            // while (5, 0) gives "5-0", which no constant uses, so UNKNOW is returned.
            SubType subMsgType = map.get(String.format(TYPE_KEY, type, subType));
            return subMsgType == null ? UNKNOW : subMsgType;
        }
    }
}
