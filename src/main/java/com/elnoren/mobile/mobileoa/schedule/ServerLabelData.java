/*
 * Carries one label in the shape the server sends and accepts: server id, local cId, name,
 * content, and deletion and doType flags. cId has only a setter and isDeleted only a getter.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A label as the server sends and takes it.
 */
public class ServerLabelData {

    private int id;
    private int cId;
    private String labelName;
    private String content;
    private int isDeleted;
    private int doType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }
}
