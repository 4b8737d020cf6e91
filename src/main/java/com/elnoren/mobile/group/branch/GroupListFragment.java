/*
 * Browses the shared GroupManager groups as a folder tree inside one list. currentGroup is the
 * folder being shown, and showGroups lists each group whose parent folder id matches it. Tapping a
 * folder makes it current, tapping a group opens its topic list, and onBackPressed, which the host
 * must call, moves to the folder's parent. The fragment listens to GroupManager from onCreateView
 * to onDestroyView and redraws on each change, but it never starts a load itself.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups, folder by folder: a folder opens in place, back goes up, a group opens.
 */
public class GroupListFragment extends Fragment implements GroupManager.GroupsListener {

    public enum ToolbarStyle {
        SHOW, HIDE
    }

    /**
     * Rows in adapter order, so a clicked position maps back to its group.
     */
    private final List<Group> shown = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private Group currentGroup;
    private ArrayAdapter<String> adapter;
    private TextView folderView;

    public static GroupListFragment newInstance(Bundle args) {
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        folderView = (TextView) view.findViewById(R.id.tvFolder);
        // The toolbarStyle argument holds an enum ordinal. HIDE's ordinal hides the toolbar, and a
        // missing argument reads as 0, which is SHOW.
        if (getArguments() != null && getArguments().getInt("toolbarStyle") == ToolbarStyle.HIDE.ordinal()) {
            view.findViewById(R.id.tvToolbar).setVisibility(View.GONE);
        }
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) view.findViewById(R.id.lvGroups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Group group = shown.get(position);
                if (group.getIsFolder() == 1) {
                    currentGroup = group;
                    showGroups();
                } else {
                    GroupBranchIntents.openGroup(getContext(), group);
                }
            }
        });
        GroupManager manager = GroupManager.getInstance(getContext());
        manager.addListener(this);
        groups = manager.getGroups();
        showGroups();
        return view;
    }

    @Override
    public void onDestroyView() {
        GroupManager.getInstance(getContext()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onGroupsChanged(List<Group> groups) {
        // Keeps the current folder even if the new list lacks it; showGroups then filters by its
        // id alone.
        this.groups = groups;
        showGroups();
    }

    private void showGroups() {
        String folderId = currentGroup == null ? null : currentGroup.getId();
        folderView.setText(currentGroup == null ? "" : currentGroup.getName());
        shown.clear();
        adapter.clear();
        for (Group group : groups) {
            // An empty folder id and "0" both mean top level and are mapped to null, so they match
            // the null folderId used at the top. For example, a group with folderId "0" shows only
            // when currentGroup is null.
            String parent = StringUtils3.isEmpty(group.getFolderId()) || "0".equals(group.getFolderId()) ? null : group.getFolderId();
            if (StringUtils3.isEqual(parent, folderId)) {
                shown.add(group);
                adapter.add(group.getName());
            }
        }
    }

    /**
     * The folder being shown; null at the top.
     */
    public Group getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Goes up one folder; false at the top.
     */
    public boolean onBackPressed() {
        if (currentGroup == null) {
            return false;
        }
        // Searches the loaded groups for the folder whose id is the current one's parent. If none
        // matches, currentGroup stays null and the top level is shown.
        String parent = currentGroup.getFolderId();
        currentGroup = null;
        for (Group group : groups) {
            if (StringUtils3.isEqual(group.getId(), parent)) {
                currentGroup = group;
            }
        }
        showGroups();
        return true;
    }
}
