/*
 * Shows one mute checkbox for the chat group in the "imGroupId" extra, backed by the app's
 * ChatGroupInfo for that group. Toggling it writes the new state into that shared object at once
 * and sets the result to RESULT_OK.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatGroupInfo;
import com.elnoren.mobile.chat.util.ChatInfoHelper;

/**
 * A chat group's settings (extra "imGroupId"): whether its messages are muted; a change returns
 * RESULT_OK.
 */
public class GroupSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // obtainGroupInfo creates and stores an entry when none exists, so info is never null
        // here.
        final ChatGroupInfo info = ChatInfoHelper.getInstance().obtainGroupInfo(getIntent().getStringExtra("imGroupId"));
        CheckBox muteBox = new CheckBox(this);
        muteBox.setId(R.id.cbGroupMute);
        muteBox.setText(R.string.group_settings_mute);
        muteBox.setChecked(info.isMuted());
        setContentView(muteBox);
        // The listener is attached after setChecked, so showing the initial state neither changes
        // info nor sets a result.
        muteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.setMuted(isChecked);
                setResult(RESULT_OK);
            }
        });
    }
}
