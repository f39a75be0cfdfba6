package com.branoro.commonui.type;

/**
 * What is added to a web view's user agent, by where the page is opened from. The agent is a
 * format taking the app version and the language.
 */
public enum UserAgentType {
    AppStore, IMPush, ServiceNo, FOUND;

    public String getAgent() {
        return " Connect/%s Language/%s From/" + name();
    }
}
