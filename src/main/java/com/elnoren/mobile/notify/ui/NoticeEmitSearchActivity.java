/*
 * Search screen backed by a NoticeEmitFragment, with history off and search type 9. The
 * "tag_edit_hint" extra selects between the base class's hint and this screen's own hint.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * 公告日程搜索界面
 */
public class NoticeEmitSearchActivity extends BaseSearchActivity {

    private int searchHintType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSearchHistoryEnabled(false);
        searchType = 9;
        // Read before super.onCreate together with the other settings, so the value is set before
        // the base class's onCreate runs.
        searchHintType = getIntent().getIntExtra("tag_edit_hint", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new NoticeEmitFragment();
    }

    @Override
    public String getSearchHint() {
        // A value of 1 keeps the base class hint. Any other value, including 0 when the extra is
        // missing, uses notice_search_bar_text.
        if (searchHintType == 1) {
            return super.getSearchHint();
        } else {
            return getString(R.string.notice_search_bar_text);
        }
    }
}
