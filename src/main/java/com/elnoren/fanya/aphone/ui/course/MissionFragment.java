/*
 * Lists the names of the active tasks for the current course and for the class id passed as
 * "classId". refresh builds the request URL, loads and parses it on a worker thread, and posts the
 * names to the main thread. onActivityCreated calls it once. A pull calls it with pulled set, so
 * that the hosting StudentCourseActivity can end its refresh.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The task tab of a student's course: the current class's active tasks.
 */
public class MissionFragment extends ListFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MissionFragment newInstance(Bundle args) {
        MissionFragment fragment = new MissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh(false);
    }

    /**
     * pulled marks a call made by a pull gesture; only then is finishRefresh called after the rows
     * are replaced.
     */
    public void refresh(final boolean pulled) {
        // With no current course the courseId parameter is sent empty.
        final String url = FanyaApiUrls.MISSION_URL + "phone/mission/student?courseId="
                + (CurrentCourse.course == null ? "" : CurrentCourse.course.id) + "&clazzId=" + getArguments().getString("classId");
        new Thread() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<>();
                try {
                    // A missing "activeList" gives null and no rows; a load or parse failure is
                    // only logged, so the list is still replaced with an empty one.
                    JSONArray list = new JSONObject(DataLoader.load(url, null)).optJSONArray("activeList");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        names.add(list.getJSONObject(i).optString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while loading; with no activity
                        // there is nothing to show into.
                        if (getActivity() == null) {
                            return;
                        }
                        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
                        if (pulled && getActivity() instanceof StudentCourseActivity) {
                            ((StudentCourseActivity) getActivity()).finishRefresh();
                        }
                    }
                });
            }
        }.start();
    }
}
