package com.branoro.rest.result;

/**
 * Number of roaming messages matching a roaming/queryRoamingMessageCountWithUid query.
 */
public class QueryRoamingMessageCountWithUidResult {

    private int count;

    public int getCount() {
        return count;
    }
}
