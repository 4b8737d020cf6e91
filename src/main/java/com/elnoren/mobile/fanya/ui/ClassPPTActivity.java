/*
 * Hosts a ClassPPTFragment2 and, on back, hands the fragment's selected items to the caller. After
 * recreation the fragment is found again in the fragment manager, and it is created from the
 * intent extras only when absent. Swipe-back defers to the fragment's canGoBack.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;

import java.util.ArrayList;
import java.util.List;

public class ClassPPTActivity extends BaseActivity {

    private ClassPPTFragment2 pptFragment;
    private List<ClassPPT> selectedItems = new ArrayList<>();

    private SwipeBackChecker swipeBackCallback = new SwipeBackChecker() {
        @Override
        public boolean onSwipeBack() {
            return pptFragment.canGoBack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        SwipeBackHelper.get(this).setSwipeBackChecker(swipeBackCallback);
        pptFragment = (ClassPPTFragment2) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (pptFragment == null) {
            pptFragment = ClassPPTFragment2.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, pptFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (pptFragment.onBackPressed()) {
            return;
        }

        selectedItems = pptFragment.getSelectedItems();
        // With nothing selected, back behaves normally and no data is returned.
        if (selectedItems.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent data = new Intent();
            Bundle args = new Bundle();
            ArrayList<ClassPPT> selectedList = new ArrayList<>();
            selectedList.addAll(selectedItems);
            args.putParcelableArrayList("selectedList", selectedList);
            data.putExtra("data", args);
            // The selection comes back with RESULT_CANCELED, as a list under "selectedList" inside
            // a bundle stored under "data", so callers must read it under that result code.
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

}
