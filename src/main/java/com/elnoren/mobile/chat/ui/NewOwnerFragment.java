/*
 * Picks a new owner for a chat group. It reuses the member list of GroupMemberSearch and leaves
 * the current owner out through includes. Tapping a member ends the host activity with RESULT_OK
 * and that member's uid under "newOwner".
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatGroupInfo2;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * The members of the chat group "imGroupId" but its owner; the one tapped goes back as "newOwner".
 */
public class NewOwnerFragment extends GroupMemberSearch {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must contain a ListView with id lv_list, and the click listener is added
        // to it only after the base class has built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((ListView) view.findViewById(R.id.lv_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("newOwner", person.getUid()));
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    protected boolean includes(ChatGroupInfo2 group, String member) {
        // Compares the uid by equals with the owner of the group's underlying group object.
        return !member.equals(group.getGroup().getOwner());
    }
}
