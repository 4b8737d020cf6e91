package com.elnoren.mobile.live;

/**
 * A live cannot be opened or driven in its current state (no params, already released...).
 */
public class LiveException extends Exception {

    public LiveException(String message) {
        super(message);
    }
}
