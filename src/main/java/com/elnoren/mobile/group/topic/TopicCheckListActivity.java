/*
 * Hosts a TopicCheckListFragment created from the launching intent's extras and lets that fragment
 * handle back presses first. start copies a caller's Bundle into the intent that opens this
 * screen.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class TopicCheckListActivity extends BaseActivity {

    private TopicCheckListFragment listFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_topic_check_list);
        listFragment = TopicCheckListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, listFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment handled back itself, so the activity stays open.
        if (listFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public static void start(Context context, Bundle args) {
        Intent intent = new Intent(context, TopicCheckListActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }
}
