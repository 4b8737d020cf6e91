package com.elnoren.mobile.notify.event;

/**
 * The notices (sent ones, drafts) changed and lists showing them should load them again.
 */
public class NoticeRefreshEvent {
}
