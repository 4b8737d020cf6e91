/*
 * Shows an UnreadReaderFragment built from the launch intent's extras.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class NoticeUnreadActivity extends BaseActivity {
    private UnreadReaderFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unread_fragment);
        fragment = UnreadReaderFragment.newInstance(getIntent().getExtras());
        // Uses replace with no saved-state check, so a recreated activity puts a new fragment into
        // the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }
}
