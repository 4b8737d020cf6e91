package com.elnoren.mobile.group.event;

/**
 * Posted when a group's topics changed (one was added), so topic lists reload.
 */
public class TopicChangedEvent {
}
