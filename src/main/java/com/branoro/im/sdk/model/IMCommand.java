package com.branoro.im.sdk.model;

/**
 * 调试命令码 (MIMClient.set(Integer)): loginCode 1/2 (2 = 模拟登录失败), heartBeatCode 3/4 (3 = 打印心跳日志)
 */
public class IMCommand {
    public int loginCode;
    public int heartBeatCode;

    public boolean isHeartBeatOpen() {
        return heartBeatCode == 3;
    }
}
