package com.elnoren.mobile.resource;

/**
 * A course's QR code reply.
 */
public class CourseQrCode {

    private int result;
    private String msg;
    private String invitecode;
    private String cls2dbcurl;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }
}
