/*
 * Pages the account's sent notices from the local list table, or searches them when a keyword is
 * set, and syncs them from the backend's notice list of kind 1. Synced notices are stamped
 * send_sign 1 before being saved locally.
 */
package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.db.ListNoticeDao;

import java.util.List;

/**
 * Notices the account sent (send_sign 1).
 */
public class NoticeEmitFragment extends NoticePageFragment {

    @Override
    protected List<NoticeInfo> loadPage(String lastId) {
        ListNoticeDao dao = ListNoticeDao.getInstance(getContext());
        return isSearchMode() ? dao.searchNotices(keyword, "1", lastId) : dao.getTopNotices(lastId);
    }

    @Override
    protected String getSyncUrl() {
        return ApiUrls.getNoticeListUrl(1);
    }

    @Override
    protected void saveSynced(List<NoticeInfo> list) {
        for (NoticeInfo notice : list) {
            notice.setSend_sign(1);
        }
        ListNoticeDao.getInstance(getContext()).saveNotices(list);
    }
}
