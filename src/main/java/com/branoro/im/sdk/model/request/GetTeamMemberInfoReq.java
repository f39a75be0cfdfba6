/*
 * Plain bean for the data of a team/get_team_memberinfo request, four strings set and read through
 * accessors; it fixes no sid, cid or sq itself, so whatever sends it must supply that envelope.
 */
package com.branoro.im.sdk.model.request;

//获取自己在群中的成员信息 (team/get_team_memberinfo 的 data)
public class GetTeamMemberInfoReq {
    private String fApp;
    private String from;
    private String id;          //群id
    private String timetag;

    public String getFApp() {
        return fApp;
    }

    public void setFApp(String fApp) {
        this.fApp = fApp;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTimetag() {
        return timetag;
    }

    public void setTimetag(String timetag) {
        this.timetag = timetag;
    }
}
