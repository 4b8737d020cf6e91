/*
 * Describes notices moved into a folder: the notice, the target folder, how many moved, an unread
 * flag, the source folder id and a type. Only the notice and the folder can be read back. The
 * two-argument constructor leaves the folder null and the counts and ids at 0.
 */
package com.elnoren.mobile.notify.event;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

/**
 * Notices were moved to a folder (null: the root), from the folder fromFolderId.
 */
public class NoticeMoveEvent {

    private NoticeInfo notice;
    private Folders folder;
    private int moveNoticeNumber;
    private int unreadFlag;
    private int fromFolderId;
    private int type;

    public NoticeMoveEvent(NoticeInfo notice, int type) {
        this.notice = notice;
        this.type = type;
    }

    public NoticeMoveEvent(NoticeInfo notice, Folders folder, int moveNoticeNumber, int unreadFlag, int fromFolderId, int type) {
        this.notice = notice;
        this.folder = folder;
        this.moveNoticeNumber = moveNoticeNumber;
        this.unreadFlag = unreadFlag;
        this.fromFolderId = fromFolderId;
        this.type = type;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public Folders getFolder() {
        return folder;
    }
}
