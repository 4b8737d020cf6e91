/*
 * Hosts a TopicListFragment built from the launching intent's extras and lets it decide what back
 * does. Back is ignored while the fragment says it cannot go back; when it asks for the main tab,
 * GroupManager is cleared and MainTabActivity is brought forward with CLEAR_TOP and SINGLE_TOP
 * instead of this activity finishing.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.main.ui.MainTabActivity;

public class TopicListActivity extends BaseActivity {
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
        if (this.contentFragment != null) {
            if (!this.contentFragment.canGoBack()) {
                return;
            } else if (this.contentFragment.shouldOpenMainTab()) {
                GroupManager.getInstance(this).clear();
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
        }
        finish();
    }
}
