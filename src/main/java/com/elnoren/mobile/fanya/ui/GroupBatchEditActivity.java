/*
 * Moves several checked students to one group. The OK button gathers the checked students' uids
 * into one comma-joined "userId" value, adds it to a copy of this screen's extras, and opens the
 * group chooser. When the chooser returns RESULT_OK, this screen passes RESULT_OK on and closes.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.search.BaseSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves several students of a class (those of "group", or all) to one group: the checked ones go
 * to the group picked next; RESULT_OK when they were moved.
 */
public class GroupBatchEditActivity extends BaseSearchActivity {

    private static final int REQUEST_CHOOSE_GROUP = 1;
    /**
     * Kept from createSearchFragment so the OK handler can read its checked items.
     */
    private ClassManageGroupMemberActivity fragment;

    @Override
    protected BaseSearchFragment createSearchFragment() {
        fragment = new ClassManageGroupMemberActivity();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view keep the base class behaviour.
        if (v.getId() != R.id.btnOk) {
            super.onClick(v);
            return;
        }
        List<String> uids = new ArrayList<>();
        // Every checked item is cast, so each must be a ClassManageStudent.
        for (Parcelable item : fragment.getCheckedItems()) {
            uids.add(((ClassManageStudent) item).getUid());
        }
        if (uids.isEmpty()) {
            return;
        }
        Bundle args = new Bundle(getIntent().getExtras());
        // Example: uids "a" and "b" become "a,b".
        args.putString("userId", TextUtils.join(",", uids));
        ClassManageChooseGroupActivity.start(this, args, REQUEST_CHOOSE_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_GROUP && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
