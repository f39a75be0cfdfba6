/*
 * Holds one call member's identity, role, display data and join state; its fields are set only
 * through the constructors and have no accessors here.
 */
package com.branoro.commonui.model;

/**
 * A member of a (group) call, handed to the call screen as JSON inside CallParams.
 */
public class UserEntity {
    private String userId;
    private String phoneNumber;
    private UserType userType;
    private String displayName;
    private String avatarUrl;
    private UserStatus status;
    private String departmentName;

    public UserEntity(String userId, UserType userType, String displayName, String avatarUrl, UserStatus status) {
        this(userId, null, userType, displayName, avatarUrl, status);
    }

    /**
     * Every constructor ends here: the five-argument one passes a null phone number, the
     * department one passes null and then sets departmentName, which otherwise stays null.
     */
    public UserEntity(String userId, String phoneNumber, UserType userType, String displayName, String avatarUrl, UserStatus status) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.userType = userType;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.status = status;
    }

    public UserEntity(String userId, UserType userType, String displayName, String avatarUrl, UserStatus status, String departmentName) {
        this(userId, null, userType, displayName, avatarUrl, status);
        this.departmentName = departmentName;
    }
}
