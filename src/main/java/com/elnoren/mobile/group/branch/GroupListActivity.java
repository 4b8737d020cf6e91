/*
 * Lists the user's groups from the shared GroupManager, leaving out folders. With the pick extra,
 * a tapped group goes back to GroupPicker; otherwise its topic list opens. The activity registers
 * as a GroupManager listener in onCreate, shows whatever is cached at once, asks for a load if
 * none has happened, and unregisters in onDestroy.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's groups; with "pick" a tapped group goes to GroupPicker, else it opens.
 */
public class GroupListActivity extends BaseActivity implements GroupManager.GroupsListener {

    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter rows, so a row position indexes straight into this
     * list.
     */
    private final List<Group> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = groups.get(position);
                if (getIntent().getBooleanExtra("pick", false)) {
                    // Sends a one-item list; the picker drops it if no listener is set.
                    GroupPicker.getInstance().onPicked(new ArrayList<>(Collections.singletonList(group)));
                    finish();
                } else {
                    GroupBranchIntents.openGroup(GroupListActivity.this, group);
                }
            }
        });
        GroupManager manager = GroupManager.getInstance(this);
        manager.addListener(this);
        // Fills the list from the cache first. ensureLoaded starts a load only when none is done
        // or running, and its callback refills the list.
        onGroupsChanged(manager.getGroups());
        manager.ensureLoaded(this);
    }

    @Override
    public void onGroupsChanged(List<Group> list) {
        groups.clear();
        adapter.clear();
        if (list != null) {
            for (Group group : list) {
                if (group.getIsFolder() != 1) {
                    groups.add(group);
                    adapter.add(group.getName());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupManager.getInstance(this).removeListener(this);
    }
}
