package com.elnoren.mobile.notify.ui;

/**
 * Finds, by name, the readers of the notice "noticeId" who have read it.
 */
public class NoticeOtherReadersSearchFragment extends UnreadReaderFragment {

    @Override
    protected int getUnread() {
        return 0;
    }
}
