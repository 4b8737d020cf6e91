package com.elnoren.study.account.model;

/**
 * Settings of the account's unit.
 */
public class UnitConfigInfo {

    private Mirror mirror;

    public Mirror getMirror() {
        return mirror;
    }
}
