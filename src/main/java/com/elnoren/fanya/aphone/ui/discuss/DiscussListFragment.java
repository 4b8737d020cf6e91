package com.elnoren.fanya.aphone.ui.discuss;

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
 * The discussion topics of the current class, newest first as the server lists them.
 */
public class DiscussListFragment extends ListFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String url = FanyaApiUrls.getDiscussListUrl(CurrentCourse.course == null ? "" : CurrentCourse.course.id,
                CurrentCourse.clazz == null ? "" : CurrentCourse.clazz.id);
        new Thread() {
            @Override
            public void run() {
                final List<String> titles = new ArrayList<>();
                try {
                    JSONArray list = new JSONObject(DataLoader.load(url, null)).optJSONArray("data");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        titles.add(list.getJSONObject(i).optString("title"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
                        }
                    }
                });
            }
        }.start();
    }
}
