/*
 * Hosts a search screen whose list comes from a ClassManageGroupMemberActivity fragment built from
 * the intent extras. onCreate sets searchType before the superclass's onCreate runs; every keyword
 * goes to the fragment, and the fragment handles back presses first.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.SearchableActivity;

public class ClassManageSearchActivity extends SearchableActivity {
    private ClassManageGroupMemberActivity searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 35;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        Bundle args = getIntent().getExtras();
        // The fragment is created only once and reused on later calls.
        if (searchFragment == null) {
            searchFragment = ClassManageGroupMemberActivity.newInstance(args);
        }
        return searchFragment;
    }

    @Override
    protected void onSearch(String keyword) {//搜索
        searchFragment.search(keyword);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment does not consume the back press.
        if (searchFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageSearchActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }
}
