package com.elnoren.mobile.fanya.ui;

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

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import java.util.List;

/**
 * The missions of the "course" argument; with "library" true, the user's own mission library.
 */
public class MissionListFragment extends Fragment {

    private ArrayAdapter<String> adapter;

    public static MissionListFragment newInstance(Bundle args) {
        MissionListFragment fragment = new MissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setId(R.id.lvMissions);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        Bundle args = getArguments();
        Course course = args == null ? null : (Course) args.getParcelable("course");
        if (args != null && args.getBoolean("library")) {
            load(FanyaApiUrls.getMissionLibraryUrl(AccountManager.getInstance().getAccount().getPuid()));
        } else if (course != null) {
            load(FanyaApiUrls.getCourseMissionListUrl(course.id));
        }
        return listView;
    }

    private void load(final String url) {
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
                        if (!isAdded() || missions == null || missions.list == null) {
                            return;
                        }
                        for (Mission mission : missions.list) {
                            adapter.add(mission.title);
                        }
                    }
                });
            }
        }).start();
    }

    private static class Missions {
        List<Mission> list;
    }

    private static class Mission {
        String title;
    }
}
