/*
 * Plain holder for the backend's common reply fields. It has getters only, no setters, and
 * CreatePptFolderResponse extends it without adding anything.
 */
package com.elnoren.mobile.fanya.model;

/**
 * The common reply of the course backend: {"result":1,"status":true,"msg":...}.
 */
public class CourseBaseResponse {

    private int result;
    private boolean status;
    private String msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
