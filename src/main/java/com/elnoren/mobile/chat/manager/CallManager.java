/*
 * Lists, in CallingState, the states a call can be in, and LiveCallback carries one of them.
 */
package com.elnoren.mobile.chat.manager;

/**
 * The states of a call.
 */
public class CallManager {

    public enum CallingState {
        CANCED, NORMAL, CONNECTING, CONNECTED, IN_CALL, DISCONNNECTED, REFUESD, BEREFUESD, UNANSWERED,
        OFFLINE, NORESPONSE, BUSY, ERROR, FINISH
    }
}
