package com.elnoren.mobile.group.event;

/**
 * Posted when a forward has gone out, so the forward screen closes.
 */
public class ForwardCompleteEvent {
}
