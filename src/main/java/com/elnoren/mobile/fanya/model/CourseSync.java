package com.elnoren.mobile.fanya.model;

/**
 * A course's classroom sync: status 1 on, with the invite code.
 */
public class CourseSync {

    private int status;
    private String inviteCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
