package com.branoro.serviceno.constants;

/**
 * 服务号常量
 */
public class ServiceNoConstants {
    /**
     * Prefix of a service account's session id in the IM session list.
     */
    public static final String SESSION_SID_PREFIX = "service_no_";

    /**
     * The session id of a service account, for example "service_no_12".
     */
    public static String getSessionSid(Integer sid) {
        return SESSION_SID_PREFIX + sid;
    }
}
