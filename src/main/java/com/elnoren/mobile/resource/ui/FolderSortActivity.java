package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Hosts the folder sort screen; its "folderId" extra names the folder (none: the top level).
 */
public class FolderSortActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, new FolderSortFragment()).commit();
        }
    }
}
