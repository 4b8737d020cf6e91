package com.elnoren.mobile.notify.event;

/**
 * The notice with this id was edited and sent again.
 */
public class NoticeUpdatedEvent {

    private final int noticeId;

    public NoticeUpdatedEvent(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getNoticeId() {
        return noticeId;
    }
}
