package com.branoro.model;

/**
 * 视频会议邀请, parsed with Gson from the "result" object of a video-conference message body.
 */
public class Conference {

    /**
     * uid of the member who started the conference.
     */
    private String host;

    public String getHost() {
        return host;
    }
}
