/*
 * Search version of the topic screen. It reads the same ARGS_KEY bundle as TopicBodyActivity,
 * stamps it with from=14, and builds a GroupTopicLauncher from it. That fragment is either the
 * base one from createFragment or a new one added on fragment_search for each shown keyword.
 * searchArgs and searchFragment are shared by these paths, so setSearchKeyword and onBackPressed
 * always work on the fragment created last. On back, that fragment's topic, isUpdate and
 * isDeleteTopicOnSearch go back under ARGS_KEY.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchableActivity;

public class TopicBodySearchActivity extends SearchableActivity {
    private Bundle searchArgs;
    private GroupTopicLauncher searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so any base-class work during onCreate
        // already sees them.
        searchType = 19;
        searchArgs = getIntent().getBundleExtra(TopicBodyActivity.ARGS_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // Built once; later calls return the same instance. searchArgs must be non-null here.
        if (searchFragment == null) {
            searchArgs.putInt("from", 14);
            searchFragment = GroupTopicLauncher.newInstance(searchArgs);
        }
        return searchFragment;
    }

    @Override
    protected void setSearchKeyword(String keyword) {
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.search(keyword);
        }
    }

    /**
     * This changes the shared searchArgs in place, so the keyword stays in the bundle for any
     * later fragment. The field is overwritten, so later calls reach the newest fragment.
     */
    protected void showSearchResult(String keyword) {
        searchArgs.putInt("from", 14);
        searchArgs.putString("searchContent", keyword);
        searchFragment = GroupTopicLauncher.newInstance(searchArgs);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, searchFragment)
                .addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (searchFragment != null) {
            // As in TopicBodyActivity, a false canGoBack returns early and leaves the activity
            // open.
            if (searchFragment.canGoBack()) {
                Bundle extras = new Bundle();
                extras.putParcelable("topic", searchFragment.getTopic());
                extras.putBoolean("isUpdate", searchFragment.isUpdate());
                extras.putBoolean("isDeleteTopicOnSearch", searchFragment.isDeleteTopicOnSearch());
                Intent intent = new Intent();
                intent.putExtra(TopicBodyActivity.ARGS_KEY, extras);
                setResult(RESULT_OK, intent);
            } else {
                return;
            }
        } else {
            super.onBackPressed();
        }
        finish();
    }
}
