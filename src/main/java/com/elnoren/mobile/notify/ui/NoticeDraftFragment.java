package com.elnoren.mobile.notify.ui;

import android.content.Intent;

import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's notice drafts, newest first, all on one page.
 */
public class NoticeDraftFragment extends NoticePageFragment {
    private static final int REQUEST_EDIT_DRAFT = 0xff43;

    @Override
    protected List<NoticeInfo> loadPage(String lastId) {
        if (lastId != null) {
            return new ArrayList<>();
        }
        DraftNoticeDao dao = DraftNoticeDao.getInstance(getContext());
        return isSearchMode() ? dao.searchDrafts(keyword) : dao.getDrafts();
    }

    /**
     * Opens the editor on the draft (its receivers and pictures as stored); saving there writes the
     * same draft again, sending removes it.
     */
    @Override
    protected void openNotice(NoticeInfo notice) {
        notice.setImgs(JsonHelper.getInstance().fromJson(notice.getImgStr(), new TypeToken<ArrayList<TopicImage>>() {
        }.getType()));
        Intent intent = new Intent(getContext(), CreateNoticeActivity2.class);
        intent.putExtra(ChatModes.EXTRA_FROM_TYPE, ChatModes.MODE_LOCAL_DRAFT);
        intent.putExtra("isRetracement", true);
        intent.putExtra("notice", notice);
        intent.putExtra("selPersonInfo", JsonHelper.getInstance().fromJson(notice.getSelPersonInfo(), SelPersonInfo.class));
        intent.putExtra("selPersonInfoCs", JsonHelper.getInstance().fromJson(notice.getSelPersonInfoCs(), SelPersonInfo.class));
        startActivityForResult(intent, REQUEST_EDIT_DRAFT);
    }

    /**
     * The editor may have sent, changed or removed the draft: the drafts are read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_DRAFT) {
            refresh();
        }
    }
}
