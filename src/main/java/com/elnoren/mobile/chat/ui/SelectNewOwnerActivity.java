/*
 * Shows a NewOwnerFragment in a single container. The fragment's arguments are the launching
 * intent's extras, or a new empty bundle when there are none, with the chat mode always forced to
 * MODE_SELECT_NEW_OWNER.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatModes;

public class SelectNewOwnerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Bundle bundle = getIntent().getExtras();
        if ( null == bundle) {
            bundle = new Bundle();
        }
        bundle.putInt(ChatModes.KEY_MODE, ChatModes.MODE_SELECT_NEW_OWNER);
        // On recreation the fragment manager restores the earlier fragment with its saved
        // arguments, so no second fragment is added.
        if ( null != savedInstanceState) {
            return;
        }
        Fragment fragment = new NewOwnerFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }
}
