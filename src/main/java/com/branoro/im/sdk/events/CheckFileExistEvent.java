/*
 * Carries one fixed yes-or-no answer, which the constructor sets once and nothing changes
 * afterwards.
 */
package com.branoro.im.sdk.events;

/**
 * 群共享文件是否存在 (check_team_sharefile_exist 的回复)
 */
public class CheckFileExistEvent {
    private boolean exist;

    public CheckFileExistEvent(boolean exist) {
        this.exist = exist;
    }

    public boolean isExist() {
        return exist;
    }
}
