package com.elnoren.mobile.rklive;

/**
 * The "data" of a newer-kind live's status reply: state "0" not started, "1" live, "3" finished.
 */
public class Rk46LiveStatus {

    private String state;

    public String getState() {
        return state;
    }
}
