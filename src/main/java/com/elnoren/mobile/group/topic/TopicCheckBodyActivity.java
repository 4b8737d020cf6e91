/*
 * Hosts a TopicCheckBodyFragment built from the launching intent's extras, placed in flContainer
 * of the same layout that TopicCheckListActivity uses.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class TopicCheckBodyActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_topic_check_list);
        TopicCheckBodyFragment fragment = TopicCheckBodyFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

}
