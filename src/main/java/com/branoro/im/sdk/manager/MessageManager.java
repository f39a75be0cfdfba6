package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

/**
 * Message storage contract. Write methods declare java.sql.SQLException, while cursors are
 * SQLCipher types.
 */
public interface MessageManager {
    /**
     * insert msg
     *
     * @param msg insert msg
     * @return rowId
     * @throws SQLException sql exception
     */
    long insert(IMMessage msg) throws SQLException;

    /**
     * replace msg
     *
     * @param msg replace msg
     * @return rowId
     * @throws SQLException sql exception
     */
    long replace(IMMessage msg) throws SQLException;

    /**
     * update msg
     *
     * @param msg update msg
     * @throws SQLException sql exception
     */
    void update(IMMessage msg) throws SQLException;

    /**
     * update file-message fsize information
     *
     * @param sid   sid
     * @param fsize file size
     * @param fName file name
     */
    long updateFname(String sid, String fsize, String fName);

    /**
     * update msg is hasread by sid
     *
     * @param sid    sid
     * @param hasread is read
     * @throws SQLException sql type
     */
    void update(String sid, boolean hasread) throws SQLException;

    /**
     * batch update msg read status
     *
     * @param messageList message list
     * @throws SQLException sql type
     */
    void update(List<IMMessage> messageList) throws SQLException;

    /**
     * 获取两人会话，多人会话，通知型消息的读取结果
     *
     * @param talker 人或群ids
     * @return 读取结果列表
     */
    List<IMMessage> queryNotices(String talker);

    /**
     * query all message
     *
     * @return message list
     */
    List<IMMessage> queryAll();

    /**
     * query all unread messages count
     *
     * @return unread message map
     */
    Map<String, Integer> queryAllUnread();

    /**
     * query messages by keyword
     *
     * @param talker target id
     * @param key    keyword
     */
    List<IMMessage> query(String talker, String key);

    /**
     * query messages that mention the user
     *
     * @param talker target id
     * @param userId user id
     * @return message list
     */
    List<IMMessage> queryLastAtMsgList(String talker, String userId);

    /**
     * query last message that mentions the user
     *
     * @param talker target id
     * @param userId user id
     * @return message
     */
    IMMessage queryLastAtMsg(String talker, String userId);

    /**
     * count messages that mention the user
     *
     * @param talker target id
     * @param userId user id
     * @return count
     */
    long queryAtMsgCount(String talker, String userId);


    /**
     * <p/>
     * query history message
     * 查询历史消息
     *
     * @param talker talker
     * @param offset offset
     * @param limit  limit
     * @return message list
     */
    List<IMMessage> query(String talker, int offset, int limit);

    /**
     * 查询某一个聊天对象的消息
     *
     * @param talker     talker
     * @param msgType    消息类型
     * @param msgSubType 消息子类型
     * @param offset     offset
     * @param limit      limit
     * @return message list
     */
    List<IMMessage> query(String talker, MessageType msgType, MessageType.SubType msgSubType, int offset, int limit);


    /**
     * query by keyword
     *
     * @param id                 id
     * @param vstart             vstart
     * @param vend               vend
     * @param selection          keyword
     * @param selectionArguments selectionArguments
     * @return message list
     */
    List<IMMessage> queryForKeyword(String id, int vstart, int vend, String selection, String... selectionArguments);

    /**
     * query by keyword count
     *
     * @param id                 id
     * @param selection          keyword
     * @param selectionArguments selectionArguments
     * @return count
     */
    int queryForKeywordCount(String id, String selection, String... selectionArguments);

    /**
     * query message
     *
     * @param selection          与field中的字段搭配着使用
     * @param selectionArguments 同上
     * @return Cursor
     */
    Cursor query(String selection, String... selectionArguments);

    /**
     * 清除指定会话的所有消息
     */
    void clearMessages(String id);

    /**
     * 清除所有消息
     */
    void clearAllMessage();

    /**
     * clean up the recent chats' unread messages
     */
    void clearUnread();

    /**
     * get recent chat content list unread count
     *
     * @return unread count
     */
    int queryUnread();

    /**
     * get single recent chats unread messages
     *
     * @param beanId id
     * @return unread count
     */
    int queryUnread(String beanId);

    /**
     * Boolean shortcut beside the count-returning queryUnread overloads.
     */
    boolean hasUnread();

    /**
     * Position helpers take a bean id plus a timestamp and return int offsets.
     */
    int getMsgPositionByTime(String beanId, long time);

    int getOffsetById(String beanId, int id, long time);

    /**
     * 删除部分消息
     *
     * @param msg 要删除的消息
     */
    int remove(IMMessage msg);

    /**
     * FileTipFilter passes fName|,|taskId|,|sid bodies here; a count above zero makes it drop the
     * incoming tip.
     */
    long countByBody(String body);

    /**
     * Two overloads: sids as one String, or as an array.
     */
    void hasReadBySids(String sids);

    void hasReadBySids(String[] sids);

    void updateReadStateForAll(boolean hasRead);

    /**
     * Fills msg from the cursor's current row and returns it.
     */
    IMMessage parseCursor(Cursor cursor, IMMessage msg);

    int queryCount(String talker);

    IMMessage queryByMid(String mid);

    List<IMMessage> queryByMids(String[] mids);

    /**
     * Looks up by the send sq. It takes an int here, while ChatManager.removeSentMessage takes an
     * Integer.
     */
    IMMessage queryBySentSq(int sendsq);

    void createTeamMsg(TeamInfo team);
}
