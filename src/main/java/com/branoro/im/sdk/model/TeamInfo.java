/*
 * Holds one team's record in two forms: an ORMLite row in the "TeamInfo" table keyed by team_id,
 * and an Android Parcelable that is passed between components. writeToParcel and readFromParcel
 * must stay mirror images, with the same fields in the same order and types, because the CREATOR
 * rebuilds instances through the Parcel constructor, which calls readFromParcel. modifyTime
 * normalises the three timestamp fields to milliseconds and should be called before the values are
 * used as millisecond times. JoinMode supplies the string values held in join_mode.
 */
package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TeamInfo")
public class TeamInfo implements Parcelable{
    /**
     * Unparcelling goes through the protected Parcel constructor, so it reads fields in the
     * sequence defined by readFromParcel.
     */
    public static final Creator<TeamInfo> CREATOR = new Creator<TeamInfo>() {
        @Override
        public TeamInfo createFromParcel(Parcel in) {
            return new TeamInfo(in);
        }

        @Override
        public TeamInfo[] newArray(int size) {
            return new TeamInfo[size];
        }
    };
    /**
     * team_id is the ORMLite id column, so the table holds at most one row per team_id.
     */
    @DatabaseField(id = true)
    private String    team_id;                // 群ID
    @DatabaseField
    private String    app_key;                // appKey
    @DatabaseField
    private String    type;                   // 群类型，GROUP或DISCUSSION

    @DatabaseField
    private String    name;                   // 群名称

    // 群的等级
    @DatabaseField
    private int       level;

    @DatabaseField
    private String    intro;                  // 群的简介

    @DatabaseField
    private String    announcement;           // 群的公告

    @DatabaseField
    private String    headinfo;               // headInfo属性(json字符串)

    /**
     * Stored as a raw String rather than as the JoinMode enum; JoinMode.getValue() yields the
     * matching strings.
     */
    @DatabaseField
    private String    join_mode;              // 入群验证模式，取值为noVerify、needVerify、rejectAll

    @DatabaseField
    private String    owner;                  // 群主账号

    @DatabaseField
    private int       member_num;             // 群成员总数

    /**
     * May hold seconds or milliseconds depending on the source; modifyTime converts seconds to
     * milliseconds.
     */
    @DatabaseField
    private long     created_at;             // 群组的创建时间

    @DatabaseField
    private String    custom;                 // 自定义属性(json字符串)

    @DatabaseField
    private String    server_sustom;          // 服务端自定义属性(json字符串)

    @DatabaseField
    private int       inviterule;             // 被邀者的验证规则

    @DatabaseField
    private long      member_updated_at;      // 群成员最后更新时间

    @DatabaseField
    private long     updated_at;             // 群最后更新时间

    @DatabaseField
    private boolean   valid;                  // 是否有效

    @DatabaseField
    private boolean   enable_member_invite;   // 是否允许非管理员邀请入群

    @DatabaseField
    private int       max_admin_count;        // 最大管理员数量

    @DatabaseField
    private String    taskmng_id;             // 群组任务的ID

    @DatabaseField
    private boolean hideTeamTips;             //标识是否隐藏群提示

    @DatabaseField
    private String ownerApp;

    public String getOwnerApp() {
        return ownerApp;
    }

    public void setOwnerApp(String ownerApp) {
        this.ownerApp = ownerApp;
    }
    /**
     * 修改时间，不足13位的秒级时间戳乘以1000L，转成毫秒时间戳
     */
    public void modifyTime() {
        if (isValidTime(created_at)) {
            this.created_at *= 1000L;
        }
        if (isValidTime(member_updated_at)) {
            this.member_updated_at *= 1000L;
        }
        if (isValidTime(updated_at)) {
            this.updated_at *= 1000L;
        }
    }

    /**
     * Counts the characters of the decimal string, including a minus sign. For example, 1700000000
     * (10 characters) returns true and 1700000000000 (13 characters) returns false, so the result
     * means "probably seconds", not any other kind of validity.
     */
    private boolean isValidTime(long time) {
        String str = String.valueOf(time);
        return str.length() < 13;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(String join_mode) {
        this.join_mode = join_mode;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public void setHeadinfo(String headinfo) {
        this.headinfo = headinfo;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getServer_sustom() {
        return server_sustom;
    }

    public void setServer_sustom(String server_sustom) {
        this.server_sustom = server_sustom;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getInviterule() {
        return inviterule;
    }

    public void setInviterule(int inviterule) {
        this.inviterule = inviterule;
    }

    public long getMember_updated_at() {
        return member_updated_at;
    }

    public void setMember_updated_at(long member_updated_at) {
        this.member_updated_at = member_updated_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
}

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isEnable_member_invite() {
        return enable_member_invite;
    }

    public void setEnable_member_invite(boolean enable_member_invite) {
        this.enable_member_invite = enable_member_invite;
    }

    public int getMax_admin_count() {
        return max_admin_count;
    }

    public void setMax_admin_count(int max_admin_count) {
        this.max_admin_count = max_admin_count;
    }

    public String getTaskmng_id() {
        return taskmng_id;
    }

    public void setTaskmng_id(String taskmng_id) {
        this.taskmng_id = taskmng_id;
    }

    public boolean isHideTeamTips() {
        return hideTeamTips;
    }

    public void setHideTeamTips(boolean hideTeamTips) {
        this.hideTeamTips = hideTeamTips;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects from query rows.
     */
    public TeamInfo() {
    }

    protected TeamInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(team_id);
        dest.writeString(app_key);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(announcement);
        dest.writeString(join_mode);
        dest.writeString(owner);
        dest.writeInt(level);
        dest.writeInt(member_num);
        dest.writeString(headinfo);
        dest.writeString(custom);
        dest.writeString(server_sustom);
        dest.writeLong(created_at);
        dest.writeInt(inviterule);
        dest.writeLong(member_updated_at);
        dest.writeLong(updated_at);
        // Booleans travel as a single byte, 1 or 0, because they are written with writeByte.
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeByte((byte) (enable_member_invite ? 1 : 0));
        dest.writeInt(max_admin_count);
        dest.writeString(taskmng_id);
        dest.writeByte((byte) (hideTeamTips ? 1 : 0));
        dest.writeString(ownerApp);
    }

    /**
     * Public, so an existing instance can be refilled; every field is overwritten from the
     * parcel's current position.
     */
    public void readFromParcel(Parcel in){
        team_id = in.readString();
        app_key = in.readString();
        type = in.readString();
        name = in.readString();
        intro = in.readString();
        announcement = in.readString();
        join_mode = in.readString();
        owner = in.readString();
        level = in.readInt();
        member_num = in.readInt();
        headinfo = in.readString();
        custom = in.readString();
        server_sustom = in.readString();
        created_at = in.readLong();
        inviterule = in.readInt();
        member_updated_at = in.readLong();
        updated_at = in.readLong();
        // Any nonzero byte reads back as true.
        valid = in.readByte() != 0;
        enable_member_invite = in.readByte() != 0;
        max_admin_count = in.readInt();
        taskmng_id = in.readString();
        hideTeamTips = in.readByte() != 0;
        ownerApp = in.readString();
    }

    /**
     * Maps each join-verification mode to the exact string form held in TeamInfo.join_mode.
     */
    public enum JoinMode{
        NO_VERIFY("noVerify"),
        NEED_VERIFY("needVerify"),
        REJECT_ALL("rejectAll");

        private String value;

        JoinMode(String value){
            this.value = value;
        }

        public String getValue(){
            return this.value;
        }
    }

    /**
     * The constant names equal the "GROUP"/"DISCUSSION" strings described for the type field, so
     * name() gives the stored form.
     */
    public enum  GroupType{
        GROUP,
        DISCUSSION
    }

}
