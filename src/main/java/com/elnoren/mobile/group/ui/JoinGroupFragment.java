/*
 * Searches groups by keyword. search sends the request on a background thread, with the user's
 * puid, the URL-encoded keyword and, when the "cate" argument is present, the category name. It
 * parses the JSON into SearchResult with Gson and posts the result to the main thread. showGroups
 * keeps group names in the adapter and Group objects in groups in the same order, so a tapped
 * row's position indexes groups. A tapped row opens JoinGroupMiddleActivity with an AttGroupInfo
 * holding the group's id and bbs id.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds groups by name (in the category of the "cate" argument, when there is one); a found group
 * opens its join page.
 */
public class JoinGroupFragment extends Fragment {

    private EditText keywordView;
    private GroupCate cate;
    private ArrayAdapter<String> adapter;
    /**
     * Kept the same length and order as the adapter's rows: both lists are cleared and refilled
     * together in showGroups.
     */
    private final List<Group> groups = new ArrayList<>();

    public static JoinGroupFragment newInstance(Bundle args) {
        JoinGroupFragment fragment = new JoinGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_group, container, false);
        // With no arguments or no "cate" entry, cate is null: the title falls back to the default
        // string and the search is not limited to a category.
        cate = getArguments() == null ? null : (GroupCate) getArguments().getSerializable("cate");
        ((TextView) view.findViewById(R.id.tvTitle)).setText(cate == null ? getString(R.string.addGroup_title_middle) : cate.getCateName());
        keywordView = (EditText) view.findViewById(R.id.etKeyword);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) view.findViewById(R.id.lvGroups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AttGroupInfo info = new AttGroupInfo();
                // This relies on groups and the adapter being aligned, so row position N is
                // groups.get(N).
                info.setGroupId(groups.get(position).getId());
                info.setBbsId(groups.get(position).getBbsid());
                startActivity(new Intent(getContext(), JoinGroupMiddleActivity.class).putExtra("attGroupInfo", info));
            }
        });
        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so a keyword of only spaces becomes empty and search
                // ignores it.
                search(keywordView.getText().toString().trim());
            }
        });
        return view;
    }

    private void search(final String keyword) {
        // An empty keyword sends no request and leaves the current results on screen.
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        // Bound to the main looper so showGroups runs on the UI thread and can touch the adapter.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchResult found;
                try {
                    // Keyword and category are URL-encoded as UTF-8, so spaces, '&' and non-ASCII
                    // text survive as single query values.
                    String url = ApiUrls.GROUP_URL + "apis/group/searchGroup?puid="
                            + AccountManager.getInstance().getAccount().getPuid() + "&keyword=" + URLEncoder.encode(keyword, "UTF-8")
                            + (cate == null ? "" : "&cateName=" + URLEncoder.encode(cate.getCateName(), "UTF-8"));
                    found = new Gson().fromJson(DataLoader.load(url, null), SearchResult.class);
                } catch (Exception e) {
                    found = null;
                }
                final SearchResult result = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showGroups(result);
                    }
                });
            }
        }).start();
    }

    private void showGroups(SearchResult result) {
        // The search can finish after the fragment has been removed, when getContext and getString
        // are no longer usable.
        if (!isAdded()) {
            return;
        }
        // Clearing first means a failed search also empties the previous results rather than
        // leaving stale rows.
        groups.clear();
        adapter.clear();
        // Only result 1 counts as success; otherwise the server's msg is shown, or the default
        // failure string when there is no msg.
        if (result == null || result.result != 1) {
            ToastUtil.showToast(getContext(), result == null || result.msg == null ? getString(R.string.join_group_search_failed) : result.msg);
        } else if (result.list != null) {
            groups.addAll(result.list);
        }
        for (Group group : groups) {
            adapter.add(group.getName());
        }
    }

    /**
     * Gson fills these fields from the response keys "result", "msg" and "list".
     */
    private static class SearchResult {
        int result;
        String msg;
        List<Group> list;
    }
}
