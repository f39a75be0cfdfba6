/*
 * Carries a SessionInfo plus an onlyMain flag. The constructor sets only the SessionInfo, so
 * onlyMain stays false unless setOnlyMain is called before the event is read.
 */
package com.branoro.events;

import com.branoro.model.SessionInfo;

public class SessionChangeEvent {
    private SessionInfo sessionInfo;
    private boolean onlyMain;

    public SessionChangeEvent(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public boolean isOnlyMain() {
        return onlyMain;
    }

    public void setOnlyMain(boolean onlyMain) {
        this.onlyMain = onlyMain;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
