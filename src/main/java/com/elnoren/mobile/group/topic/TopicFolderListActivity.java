/*
 * Hosts a FolderListFragment built from the intent's extras and routes back presses to it first.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class TopicFolderListActivity extends BaseActivity {

    private FolderListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        listFragment = FolderListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, listFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (listFragment != null && listFragment.onBackPressed()) {
            return;
        } else {
            // When the fragment does not take the back press, the activity calls finish directly
            // instead of super.onBackPressed.
            finish();
        }
    }
}
