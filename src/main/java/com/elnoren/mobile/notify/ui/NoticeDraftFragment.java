package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's notice drafts, newest first, all on one page.
 */
public class NoticeDraftFragment extends NoticePageFragment {

    @Override
    protected List<NoticeInfo> loadPage(String lastId) {
        if (lastId != null) {
            return new ArrayList<>();
        }
        DraftNoticeDao dao = DraftNoticeDao.getInstance(getContext());
        return isSearchMode() ? dao.searchDrafts(keyword) : dao.getDrafts();
    }

    @Override
    protected void openNotice(NoticeInfo notice) {
    }
}
