/*
 * Carries one to-do between app and server: the server id, the local cId, and the schedule itself
 * as a JSON string in content. finished, deleted, doType and clientSource are int flags. This
 * class only sets isFinished and clientSource, and only reads isDeleted.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A to-do as the server sends and takes it: its id, the local cId and the schedule as JSON content.
 */
public class ServerScheduleData {

    private int id;
    private int cId;
    private String content;
    private int isFinished;
    private int isDeleted;
    private int doType;
    private int clientSource;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }
}
