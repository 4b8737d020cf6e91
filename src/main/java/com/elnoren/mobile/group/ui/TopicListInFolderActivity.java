/*
 * Hosts a TopicListFragment built from the intent extras and hands the back key wholly to the
 * fragment; the activity finishes itself only when no fragment is set.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class TopicListInFolderActivity extends BaseActivity {
    private TopicListFragment contentFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
        contentFragment = TopicListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contentFragment).commit();
	}

    @Override
    public void onBackPressed() {
        if (contentFragment != null) {
            contentFragment.onBackPressed();
        } else {
            finish();
        }
    }
}
