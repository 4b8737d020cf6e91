/*
 * Supplies NoticePageFragment with received notices. Pages come from ListNoticeDao, filtered by
 * keyword in search mode or otherwise by the optional folder. Synced notices are stamped as
 * received before being stored.
 */
package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.db.ListNoticeDao;

import java.util.List;

/**
 * Received notices (send_sign 0), or those of the folder given by the argument "folderId".
 */
public class NoticeListFragment extends NoticePageFragment {

    @Override
    protected List<NoticeInfo> loadPage(String lastId) {
        ListNoticeDao dao = ListNoticeDao.getInstance(getContext());
        // Search mode ignores folderId and searches only notices with send sign "0" below lastId.
        if (isSearchMode()) {
            return dao.searchNotices(keyword, "0", lastId);
        }
        // Missing arguments or a missing "folderId" both give 0, which selects all received
        // notices.
        int folderId = getArguments() == null ? 0 : getArguments().getInt("folderId");
        return folderId != 0 ? dao.getNoticesByFolder(lastId, folderId) : dao.getNotices(lastId);
    }

    @Override
    protected String getSyncUrl() {
        return ApiUrls.getNoticeListUrl(0);
    }

    @Override
    protected void saveSynced(List<NoticeInfo> list) {
        // Each downloaded notice is stamped send_sign 0 before the batch is saved.
        for (NoticeInfo notice : list) {
            notice.setSend_sign(0);
        }
        ListNoticeDao.getInstance(getContext()).saveNotices(list);
    }
}
