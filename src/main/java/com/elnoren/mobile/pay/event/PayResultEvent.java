package com.elnoren.mobile.pay.event;

/**
 * Posted on the event bus when the wallet app reports a payment.
 */
public class PayResultEvent {

    private final boolean success;

    public PayResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
