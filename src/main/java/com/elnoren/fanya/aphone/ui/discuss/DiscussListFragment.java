/*
 * Lists the discussion topics for CurrentCourse's course and class and opens a topic on tap.
 * onActivityCreated builds the list URL, and a worker thread loads it. Each entry becomes a
 * Discuss through JsonHelper, and its "title" becomes the row text. The main thread then swaps the
 * topics and rows in one step, so a row position indexes topics in onListItemClick.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.fanya.common.model.Discuss;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussion topics of the current class, newest first as the server lists them; a tap opens one.
 */
public class DiscussListFragment extends ListFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Discuss> topics = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing course or class is sent as an empty id.
        final String url = FanyaApiUrls.getDiscussListUrl(CurrentCourse.course == null ? "" : CurrentCourse.course.id,
                CurrentCourse.clazz == null ? "" : CurrentCourse.clazz.id);
        new Thread() {
            @Override
            public void run() {
                final List<String> titles = new ArrayList<>();
                final List<Discuss> loaded = new ArrayList<>();
                try {
                    JSONArray list = new JSONObject(DataLoader.load(url, null)).optJSONArray("data");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // The topic and its title come from the same entry, so loaded and titles
                        // keep the same length and order.
                        Discuss topic = JsonHelper.getInstance().fromJson(list.getJSONObject(i).toString(), Discuss.class);
                        titles.add(list.getJSONObject(i).optString("title"));
                        loaded.add(topic);
                    }
                } catch (Exception e) {
                    // An exception midway keeps the entries read before it, and both lists stop at
                    // the same entry.
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the fragment was detached during the load, leaving the
                        // previous topics in place.
                        if (getActivity() != null) {
                            topics.clear();
                            topics.addAll(loaded);
                            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped topic goes to DiscussDetailActivity under EXTRA_DISCUSS.
        startActivity(new Intent(getActivity(), DiscussDetailActivity.class)
                .putExtra(DiscussDetailActivity.EXTRA_DISCUSS, topics.get(position)));
    }
}
