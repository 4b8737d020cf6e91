/*
 * Lists by title the topics waiting for a check in the "groupId" argument's group. load builds a
 * request from the group, the account's puid and the current keyword, then restarts the loader, so
 * each search sends a new request. showTopics rebuilds the kept JSON topics and the adapter's
 * titles together in one order. A tap on a row therefore opens the matching topic in
 * TopicCheckBodyActivity, passing its group, id and uuid.
 */
package com.elnoren.mobile.group.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics of the extras' group waiting for a check, loaded from the group backend and narrowed
 * by the search text; a tap opens the topic's body to check.
 */
public class TopicCheckListFragment extends Fragment {

    private static final int LOAD_TOPICS_ID = 1;

    /**
     * Row i of the adapter shows the title of the topic at index i; both lists are cleared and
     * filled together.
     */
    private final List<JSONObject> topics = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;
    /**
     * Null or empty means no narrowing; it is passed unchanged to the URL builder.
     */
    private String keyword;

    public static TopicCheckListFragment newInstance(Bundle args) {
        TopicCheckListFragment fragment = new TopicCheckListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_rows, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.topic_check_list_title);
        statusView = view.findViewById(R.id.tv_status);
        ListView listView = view.findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopic(topics.get(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
    }

    public void search(String text) {
        keyword = text;
        // Before the view exists the keyword is only stored, and the first load in
        // onActivityCreated picks it up.
        if (statusView != null) {
            load();
        }
    }

    /**
     * Back first clears a search; without one the screen handles it.
     */
    public boolean onBackPressed() {
        if (keyword != null && keyword.length() > 0) {
            // Clearing the search reloads the full list at once.
            search(null);
            return true;
        }
        return false;
    }

    private void load() {
        statusView.setText(R.string.loading);
        statusView.setVisibility(View.VISIBLE);
        String groupId = getArguments() == null ? null : getArguments().getString("groupId");
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getCheckTopicListUrl(groupId, AccountManager.getInstance().getAccount().getPuid(), keyword));
        // restartLoader drops any running load and starts a new one with the new URL, where
        // initLoader would keep the first search's results.
        getLoaderManager().restartLoader(LOAD_TOPICS_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                showTopics(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /**
     * The reply is {"result":1,"list":[{"id","uuid","title"}]}.
     */
    private void showTopics(Result result) {
        topics.clear();
        adapter.clear();
        try {
            // A failed load is parsed as "{}", whose missing result reads as 0 and leads to the
            // failure text.
            JSONObject json = new JSONObject(result.getStatus() == 1 ? result.getRawData() : "{}");
            if (json.optInt("result") != 1) {
                // A reply whose result is not 1 takes the same path as unparsable JSON, and its
                // msg is not shown.
                throw new JSONException(json.optString("msg"));
            }
            JSONArray list = json.optJSONArray("list");
            // A missing list counts as empty and leaves the no-data text showing.
            for (int i = 0; list != null && i < list.length(); i++) {
                topics.add(list.getJSONObject(i));
                adapter.add(list.getJSONObject(i).optString("title"));
            }
            // Set even on success, because it only shows when no rows came back, as the visibility
            // line below decides.
            statusView.setText(R.string.no_data_text);
        } catch (JSONException e) {
            statusView.setText(R.string.load_failure);
        }
        // Example: three topics hide the status; zero topics show whichever of no-data or load
        // failure was set above.
        statusView.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openTopic(JSONObject topic) {
        Intent intent = new Intent(getActivity(), TopicCheckBodyActivity.class);
        intent.putExtra("groupId", getArguments() == null ? null : getArguments().getString("groupId"));
        // optString gives "" for a topic without id or uuid, so the body screen still opens, with
        // empty values.
        intent.putExtra("topicId", topic.optString("id"));
        intent.putExtra("uuid", topic.optString("uuid"));
        startActivity(intent);
    }
}
