/*
 * Stores a team's member list as a JSON string through SettingManager, keyed by the team ID, and
 * reads it back as a list of Member objects with Gson. setTeam_id must be called before
 * setMemberlist, because the team ID held at that moment becomes the storage key.
 */
package com.branoro.im.sdk.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SettingManager;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 根据团组ID获取用户信息列表，成员Json保存在本地设置中
 */
public class MemberList implements Serializable {


    //团组	ID
    private String team_id;
    //最新	更新时间戳
    private String timetag;


    //团组	成员Json
    public void setMemberlist(String memberlist) {
        SettingManager settingManager = MIMClient.getManager(SettingManager.class);
        settingManager.saveLocal(team_id, memberlist);
    }


    public List<Member> getMemberlist() {
        return getMemberlist(team_id);
    }

    /**
     * Static, so a list can be read by team ID without an instance; if reading or parsing throws,
     * the exception is logged and null is returned.
     */
    public static List<Member> getMemberlist(String teamId) {
        List<Member> memberlist = null;
        try {
            SettingManager settingManager = MIMClient.getManager(SettingManager.class);
            String result = settingManager.getLocal(teamId);
            Gson gson = new Gson();
            // Lenient mode accepts input that strict parsing rejects, such as unquoted names or
            // single-quoted strings.
            JsonReader read = new JsonReader(new StringReader(result));
            //宽松解析，容忍不严格的json格式
            read.setLenient(true);
            //用TypeToken获取泛型类型
            Type type = new TypeToken<List<Member>>() {
            }.getType();
            // The TypeToken passes the full List<Member> type, so Gson builds Member objects
            // rather than generic maps.
            memberlist = gson.fromJson(read, type);
        } catch (Exception e) {
            MLog.e(e);
        }
        return memberlist;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTimetag() {
        return timetag;
    }

    public void setTimetag(String timetag) {
        this.timetag = timetag;
    }
}
