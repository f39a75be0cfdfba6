/*
 * Maps one group member to a row of the ORMLite table "Member" and can be serialized. Every column
 * is a String except the database-generated int id. getIdentifier joins account and accountApp
 * into the identifier type used for users.
 */
package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 群成员, 表 "Member" (role: 1 群主, 2 管理员)
 */
@DatabaseTable(tableName = "Member")
public class Member implements Serializable {
    /**
     * The database assigns this on insert, so it stays 0 until the member is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String account;
    @DatabaseField
    private String accountApp;
    @DatabaseField
    private String team_id;
    /**
     * Role is stored as text, so code that checks it must compare with the strings "1" or "2", not
     * with ints.
     */
    @DatabaseField
    private String role;
    @DatabaseField
    private String nick_in_team;
    /**
     * The join and update times are kept as text exactly as stored, and nothing here parses or
     * orders them.
     */
    @DatabaseField
    private String joined_at;
    @DatabaseField
    private String status;
    @DatabaseField
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountApp() {
        return accountApp;
    }

    public void setAccountApp(String accountApp) {
        this.accountApp = accountApp;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getNick_in_team() {
        return nick_in_team;
    }

    public void setNick_in_team(String nick_in_team) {
        this.nick_in_team = nick_in_team;
    }

    public String getJoined_at() {
        return joined_at;
    }

    public void setJoined_at(String joined_at) {
        this.joined_at = joined_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Builds a new UserIdentifierInfo from account and accountApp on each call, so account "a"
     * with accountApp "k" gives ("a", "k"). Changing the returned object does not change this
     * member's fields.
     */
    public UserIdentifierInfo getIdentifier() {
        return new UserIdentifierInfo(account, accountApp);
    }
}
