/*
 * Search screen of type 21 whose fragment is a ShareDynamicSearchFragment. The activity keeps a
 * reference to that fragment, so the keywords it reports come from the fragment's keyword list
 * when that list yields anything, and from the base class otherwise.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.fanzhou.util.StringUtils3;

import java.util.List;

public class ShareDynamicSearchActivity extends BaseSearchActivity {
    /**
     * Stays null until createSearchFragment runs, and getSearchKeywords handles that case.
     */
    private ShareDynamicSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 21;
        setSearchEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        searchFragment = new ShareDynamicSearchFragment();
        return searchFragment;
    }

    @Override
    public String getSearchKeywords() {

        // Each keyword is followed by a comma, so ["a", "b"] becomes "a,b," with a trailing comma.
        StringBuilder keyWords = new StringBuilder();
        if (searchFragment != null) {
            List<String> keywordsList = searchFragment.getKeywords();
            if (keywordsList != null) {
                for (String keyword : keywordsList) {
                    keyWords.append(keyword);
                    keyWords.append(",");
                }
            }
        }
        // A null or empty list leaves the builder empty, which falls back to the base class's
        // keywords.
        if (StringUtils3.isEmpty(keyWords.toString())) {
            return super.getSearchKeywords();
        } else {
            return keyWords.toString();
        }
    }
}
