package com.elnoren.study.account.model;

/**
 * The unit's own copy of the course site, if it has one.
 */
public class Mirror {

    private String moocDomain;

    public String getMoocDomain() {
        return moocDomain;
    }
}
