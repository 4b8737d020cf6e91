/*
 * Adds a remind button below the unread-member list of ReadUsersFragment. The button starts
 * GroupMsgUnReadersRemindSearchActivity with this fragment's arguments plus "choiceModel" set to
 * true.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnoren.mobile.R;

/**
 * The members who have not read the message, with a button that opens the reminder picker.
 */
public class UnreadUsersFragment extends ReadUsersFragment {

    private Button remindButton;
    /**
     * Holds the wanted visibility so that a setRemindVisibility call made before onCreateView
     * still applies once the button exists. The button is hidden by default.
     */
    private int remindVisibility = View.GONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be a ViewGroup, since the button is added to it.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        remindButton = (Button) inflater.inflate(R.layout.button_unread_remind, view, false);
        remindButton.setVisibility(remindVisibility);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupMsgUnReadersRemindSearchActivity.class);
                intent.putExtras(args());
                intent.putExtra("choiceModel", true);
                startActivity(intent);
            }
        });
        view.addView(remindButton);
        return view;
    }

    public void setRemindVisibility(int visibility) {
        remindVisibility = visibility;
        // Before the view is created, only the stored value changes.
        if (remindButton != null) {
            remindButton.setVisibility(visibility);
        }
    }
}
