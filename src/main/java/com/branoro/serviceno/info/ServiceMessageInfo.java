/*
 * ORMLite entity for one article entry inside a push, stored in ServiceMessageTable with its
 * images, jump link, summary, title, order and type. Each row links to its parent ServicePushInfo
 * through the pid column, which is also what fills that class's msgs foreign collection. The
 * nested comparator orders entries by seq. Getters and setters only copy fields, so no value is
 * checked or derived here.
 */
package com.branoro.serviceno.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * 公众号消息数据对象
 */
@DatabaseTable(tableName = "ServiceMessageTable")
public class ServiceMessageInfo extends BaseDaoEnabled<ServiceMessageInfo, Integer> {
    @DatabaseField
    private Date createTime;
    @DatabaseField
    private String imgurlB;
    @DatabaseField
    private String imgurlS;
    @DatabaseField
    private String jumpUrl;
    @DatabaseField
    private int msgId;
    /**
     * Seq is the key the nested comparator sorts on; nothing here assigns it, so entries never
     * given one all hold 0 and tie.
     */
    @DatabaseField
    private int seq;
    @DatabaseField
    private int shareRange;
    @DatabaseField
    private String summary;
    @DatabaseField
    private String title;
    @DatabaseField
    private int msgType;
    /**
     * Defaults to -1, not 0, so an entry built without setPushId reads back -1.
     */
    @DatabaseField
    private int pushId = -1;
    @DatabaseField
    private int sid;
    @DatabaseField
    private String mc_widget_identifier;
    @DatabaseField
    private String extras;
    @DatabaseField
    private int openType;

    /**
     * Stored as the parent's generated pid in column "pid"; foreignAutoRefresh makes ORMLite load
     * the full ServicePushInfo whenever this entry is read, rather than an object holding only the
     * id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "pid")
    private ServicePushInfo servicePush;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getImgurlB() {
        return imgurlB;
    }

    public void setImgurlB(String imgurlB) {
        this.imgurlB = imgurlB;
    }

    public String getImgurlS() {
        return imgurlS;
    }

    public void setImgurlS(String imgurlS) {
        this.imgurlS = imgurlS;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getShareRange() {
        return shareRange;
    }

    public void setShareRange(int shareRange) {
        this.shareRange = shareRange;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }


    public String getMc_widget_identifier() {
        return mc_widget_identifier;
    }

    public void setMc_widget_identifier(String mc_widget_identifier) {
        this.mc_widget_identifier = mc_widget_identifier;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public ServicePushInfo getServicePush() {
        return servicePush;
    }

    public void setServicePush(ServicePushInfo servicePush) {
        this.servicePush = servicePush;
    }

    /**
     * Sorts entries ascending by seq: seq 3 against seq 5 gives 3 - 5 = -2, so the seq-3 entry
     * comes first; equal seq values return 0 and keep their relative order in a stable sort such
     * as Collections.sort.
     */
    public static class ComparatorSort implements Serializable, Comparator<ServiceMessageInfo> {
        @Override
        public int compare(ServiceMessageInfo info, ServiceMessageInfo info1) {
            return info.getSeq() - info1.getSeq();
        }
    }
}
