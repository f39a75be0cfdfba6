package com.branoro.im.sdk.manager;

public interface UserManager {

    void refreshOnlineStatus(String[] userlist, String[] type);

    /**
     * Five profile strings in a fixed order; swapping any two still compiles.
     */
    void updateMyInfo(String head, String name, String sn, String grno, String clno);
}
