package com.elnoren.mobile.study.account;

/**
 * The signed-in user's rights.
 */
public class CheckPhoneResult {
}
