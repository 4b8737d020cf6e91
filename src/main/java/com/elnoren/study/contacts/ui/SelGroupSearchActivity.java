/*
 * Group-selection search screen backed by GroupSelectSearchFragment. It hides the base bottom bar
 * when the base select mode is on and the "selectedListGroup" extra is true.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.notify.ui.GroupSelectSearchFragment;
import com.elnoren.mobile.search.BaseSearchFragment;

public class SelGroupSearchActivity extends BaseSearchActivity {

    boolean selectedListGroup = false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees them during its own setup.
        setSearchEnabled(true);
        searchType = 2;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            selectedListGroup = bundle.getBoolean("selectedListGroup",false);
        }
        // Runs after super.onCreate so bottomBar has been set up; with no extras the flag stays
        // false and the bar is left as it is.
        if (selectMode && selectedListGroup){
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new GroupSelectSearchFragment();
    }


}
