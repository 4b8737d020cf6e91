package com.elnoren.mobile.resource;

/**
 * A course's QR code reply.
 */
public class CourseQrCode {

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
