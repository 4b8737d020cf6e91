/*
 * Shows replies as a list whose rows come from a JSON reply fetched by a DataLoader. getTitle and
 * getListUrl supply the title and URL and can be overridden, so a subclass can reuse the screen
 * for another list. onCreateView builds the adapter over the rows list before onActivityCreated
 * calls load, which restarts the loader; showReplies then refills rows in place and notifies the
 * adapter. A tap hands the row's group id, topic id and uuid to TopicBodyActivity, and a RESULT_OK
 * return under REQUEST_OPEN_TOPIC triggers another load.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The replies to the user's topics, loaded from the group backend, one row each (who and what);
 * searchContent in the arguments narrows them. A tap opens the topic replied to.
 */
public class ReplyMeFragment extends Fragment {

    // The search screen closes with the topic screen's result under this code.
    private static final int REQUEST_OPEN_TOPIC = 0xff25;
    /**
     * Every load uses this one loader id, so restartLoader replaces the previous request.
     */
    private static final int LOAD_REPLIES_ID = 1;

    /**
     * Shared with the adapter. It is cleared and refilled in place, never replaced, so the adapter
     * keeps seeing it.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView statusView;

    public static ReplyMeFragment newInstance(Bundle args) {
        ReplyMeFragment fragment = new ReplyMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_rows, container, false);
        // Missing arguments act as an empty Bundle, so isShowTopBar defaults to true and the title
        // shows.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(getTitle());
        titleView.setVisibility(args.getBoolean("isShowTopBar", true) ? View.VISIBLE : View.GONE);
        statusView = view.findViewById(R.id.tv_status);
        ListView listView = view.findViewById(R.id.lv_list);
        // Each row map's "name" and "content" values fill tv_creator and tv_content. Its other
        // keys are kept only for openTopic.
        adapter = new SimpleAdapter(getContext(), rows, R.layout.item_discuss_reply,
                new String[]{"name", "content"}, new int[]{R.id.tv_creator, R.id.tv_content});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopic(rows.get(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so statusView and adapter already exist when load uses
        // them.
        load();
    }

    /**
     * A topic opened from the list that comes back changed reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_TOPIC && resultCode == Activity.RESULT_OK && isAdded()) {
            load();
        }
    }

    protected int getTitle() {
        return R.string.pcenter_replyme_title;
    }

    protected String getListUrl(String puid) {
        // With no arguments or no searchContent, the keyword passed on is null.
        String keyword = getArguments() == null ? null : getArguments().getString("searchContent");
        return ApiUrls.getReplyMeUrl(puid, keyword);
    }

    private void load() {
        statusView.setText(R.string.loading);
        statusView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        // The URL is worked out at each load, so a reload picks up the current account's puid and
        // arguments.
        args.putString("apiUrl", getListUrl(AccountManager.getInstance().getAccount().getPuid()));
        getLoaderManager().restartLoader(LOAD_REPLIES_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                showReplies(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /**
     * The reply is {"result":1,"list":[{"topicId","uuid","groupId","name","content"}]}.
     */
    private void showReplies(Result result) {
        rows.clear();
        try {
            // A non-success status parses "{}", whose result reads as 0. That case ends in the
            // load_failure text, just like a reply whose result is anything other than 1.
            JSONObject json = new JSONObject(result.getStatus() == 1 ? result.getRawData() : "{}");
            if (json.optInt("result") != 1) {
                throw new JSONException(json.optString("msg"));
            }
            JSONArray list = json.optJSONArray("list");
            // A missing "list" is treated as empty, which leaves no rows and shows the no-data
            // text.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("name", item.optString("name"));
                row.put("content", item.optString("content"));
                // Stored as the string of optLong, so a missing topicId becomes "0" and
                // openTopic's parseLong always succeeds.
                row.put("topicId", String.valueOf(item.optLong("topicId")));
                row.put("uuid", item.optString("uuid"));
                row.put("groupId", item.optString("groupId"));
                rows.add(row);
            }
            statusView.setText(R.string.no_data_text);
        } catch (JSONException e) {
            // Rows parsed before the error stay. If there are any, the status view is hidden
            // despite this text.
            statusView.setText(R.string.load_failure);
        }
        // The status text shows only when there are no rows.
        statusView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openTopic(Map<String, String> row) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", row.get("groupId"));
        bundle.putLong("topicId", Long.parseLong(row.get("topicId")));
        bundle.putString("uuid", row.get("uuid"));
        Intent intent = new Intent(getActivity(), TopicBodyActivity.class);
        intent.putExtra(TopicBodyActivity.ARGS_KEY, bundle);
        getActivity().startActivityForResult(intent, REQUEST_OPEN_TOPIC);
    }
}
