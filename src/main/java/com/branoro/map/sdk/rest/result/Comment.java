/*
 * Plain data holder in which each field is a string read and written only through its getter and
 * setter, with no checks or conversions.
 */
package com.branoro.map.sdk.rest.result;

/**
 * One user comment on a module, as listed by widget/comment/list.
 */
public class Comment {
    private String comment;
    /**
     * modifiedUser is kept apart from modifiedUserName, and the class never derives one from the
     * other.
     */
    private String modifiedUser;
    private String modifiedUserName;
    /**
     * Kept as a string that nothing here parses, so its format is whatever gets stored.
     */
    private String modifiedTime;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(String modifiedUser) {
        this.modifiedUser = modifiedUser;
    }

    public String getModifiedUserName() {
        return modifiedUserName;
    }

    public void setModifiedUserName(String modifiedUserName) {
        this.modifiedUserName = modifiedUserName;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
