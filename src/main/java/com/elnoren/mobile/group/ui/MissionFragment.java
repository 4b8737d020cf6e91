/*
 * Lists mission titles. onCreateView builds a bare ListView in code and asks getListUrl where the
 * data comes from; a null URL leaves the list empty and fetches nothing. Otherwise load fetches
 * the URL on a background thread, parses it with Gson into Missions, and posts to the main thread
 * to append each title to the adapter. Subclasses can override getListUrl to point the same screen
 * at another source.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import java.util.List;

/**
 * The missions started in the group of the "groupInfo" argument.
 */
public class MissionFragment extends Fragment {

    private ArrayAdapter<String> adapter;

    public static MissionFragment newInstance(Bundle args) {
        MissionFragment fragment = new MissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // A view built in code has no id, and Android saves and restores a view's state only when
        // it has one.
        listView.setId(R.id.lvMissions);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // Null when there are no arguments or no "groupInfo" in them.
        String url = getListUrl(getArguments());
        if (url != null) {
            load(url);
        }
        return listView;
    }

    /** Where the list comes from, or null when the arguments name nothing to list. */
    protected String getListUrl(Bundle args) {
        Group group = args == null ? null : (Group) args.getParcelable("groupInfo");
        // For a group with id 42 this yields ApiUrls.GROUP_URL + "apis/group/missions?groupId=42".
        return group == null ? null : ApiUrls.GROUP_URL + "apis/group/missions?groupId=" + group.getId();
    }

    private void load(final String url) {
        // The handler is on the main looper so the adapter is changed only on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Missions found;
                try {
                    found = new Gson().fromJson(DataLoader.load(url, null), Missions.class);
                } catch (Exception e) {
                    found = null;
                }
                final Missions missions = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result can arrive after the fragment has been removed; then nothing
                        // is shown.
                        if (!isAdded()) {
                            return;
                        }
                        if (missions == null) {
                            Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A response without a list is treated as empty, not as a failure, so no
                        // toast is shown.
                        if (missions.list == null) {
                            return;
                        }
                        // Titles are appended in server order to the adapter created in this
                        // onCreateView.
                        for (Mission mission : missions.list) {
                            adapter.add(mission.title);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only the "list" and "title" keys of the response are read; Gson ignores any others.
     */
    private static class Missions {
        List<Mission> list;
    }

    private static class Mission {
        String title;
    }
}
