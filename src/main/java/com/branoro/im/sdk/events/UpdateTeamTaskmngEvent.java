/*
 * Mutable holder for a team taskmng update: an id, the sender, a taskmng id and an error message,
 * all set at construction and replaceable through setters.
 */
package com.branoro.im.sdk.events;

public class UpdateTeamTaskmngEvent {
    private String id;
    private String from;
    private String taskmngId;
    private String errorMsg;

    /**
     * The constructor order is id, from, taskmngId, errorMsg, while
     * EventManager.postUpdateTeamTaskmngEvent takes id, taskmng_id, from, errorMsg. All four are
     * Strings, so a mismatch compiles.
     */
    public UpdateTeamTaskmngEvent(String id,String from,String taskmngId,String errorMsg){
        this.id = id;
        this.from = from;
        this.taskmngId = taskmngId;
        this.errorMsg = errorMsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTaskmng_id() {
        return taskmngId;
    }

    public void setTaskmng_id(String taskmng_id) {
        this.taskmngId = taskmng_id;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
