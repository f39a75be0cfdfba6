/*
 * ORMLite entity for one push from a service account: its text content, type string, source type,
 * send and read flags and timestamps, linked to its ServiceInfo through column sid. Article
 * entries come either from the database through the msgs foreign collection or from memory through
 * msgList. getEMsgList picks between the two, and getEPushType classifies the push from that
 * choice. The unannotated fields msgList and replyType are never persisted.
 */
package com.branoro.serviceno.info;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 公众号推送数据
 */

@DatabaseTable
public class ServicePushInfo {
    /**
     * 推送类型-普通文字
     */
    public static final String TYPE_TEXT = "text";
    /**
     * 推送类型-图片
     */
    public static final String TYPE_IMG = "img";
    /**
     * 推送类型-图文
     */
    public static final String TYPE_IMG_TEXT = "imgtext";
    /**
     * 推送类型-音频
     */
    public static final String TYPE_AUDIO = "audio";
    /**
     * 推送类型-视频
     */
    public static final String TYPE_VIDEO = "video";

    /**
     * 自增id
     */
    @DatabaseField(generatedId = true)
    private Integer pid;
    /**
     * 推送内容
     */
    @DatabaseField
    private String content;
    /**
     * 推送时间
     */
    @DatabaseField
    private Date pushTime = new Date();
    /**
     * 推送id
     */
    @DatabaseField
    private int pushId;
    /**
     * 推送类型
     */
    @DatabaseField
    private String pushType;
    /**
     * 消息来源类型
     */
    @DatabaseField
    private String sourceType;

    @DatabaseField(columnName = "isSend")
    private boolean isSend = false;

    /**
     * 所属的公众号
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "sid")
    private ServiceInfo subscribe;
    /**
     * Filled by ORMLite from ServiceMessageInfo rows whose pid column points at this push; eager
     * loading with maxEagerLevel 1 reads them together with this object but loads no further
     * nested collections eagerly.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 1)
    private ForeignCollection<ServiceMessageInfo> msgs;
    /**
     * Indexed column; like pushTime it is initialised to the moment of construction and keeps that
     * value unless set or loaded from a row.
     */
    @DatabaseField(index = true, columnName = "updateTime")
    private Date updateTime = new Date();

    @DatabaseField(columnName = "isRead")
    private boolean isRead = false;
    /**
     * 回复类型
     */
    private String replyType;

    /**
     * Classifies the push by its entries: exactly one gives NEWS, two or more give MULTI, and none
     * (null from getEMsgList) gives CHAT; for example three entries in msgList give MULTI.
     */
    public PushType getEPushType() {
        if (getEMsgList() != null && !getEMsgList().isEmpty()) {
            if (getEMsgList().size() == 1) {
                return PushType.NEWS;
            }
            return PushType.MULTI;
        }

        return PushType.CHAT;
    }

    /**
     * Prefers the in-memory msgList when it has entries, otherwise the database collection msgs;
     * when both are empty or null the result is null rather than an empty collection, so callers
     * must check for null.
     */
    public Collection<ServiceMessageInfo> getEMsgList() {
        if (msgList != null && !msgList.isEmpty()) {
            return msgList;
        }
        if (msgs != null && !msgs.isEmpty()) {
            return msgs;
        }
        return null;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ServiceMessageInfo> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<ServiceMessageInfo> msgList) {
        this.msgList = msgList;
    }

    /**
     * Not annotated, so it is never written to the database; it is set in memory through
     * setMsgList and, when non-empty, takes precedence over msgs in getEMsgList.
     */
    private List<ServiceMessageInfo> msgList;

    public ForeignCollection<ServiceMessageInfo> getMsgs() {
        return msgs;
    }

    public void setMsgs(ForeignCollection<ServiceMessageInfo> msgs) {
        this.msgs = msgs;
    }

    public Date getPushTime() {
        return pushTime;
    }

    public void setPushTime(Date pushTime) {
        this.pushTime = pushTime;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public ServiceInfo getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(ServiceInfo subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public enum PushType {NEWS, MULTI, CHAT}
}
