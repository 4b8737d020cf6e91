package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.Http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notes shared with the user, by title. It asks with its arguments (dates in ms) and the keyword;
 * on a list screen (no "searchType") it loads at once, on a search screen on each search.
 */
public class ShareNoteFragment extends BaseSearchFragment {

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    protected String getListUrl() {
        return ApiUrls.getShareNotesUrl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_list, container, false);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        if (getArguments() == null || !getArguments().containsKey("searchType")) {
            search("");
        }
        return view;
    }

    @Override
    public void search(String keywords) {
        List<String> keys = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        keys.add("puid");
        values.add(AccountManager.getInstance().getAccount().getPuid());
        keys.add("keyword");
        values.add(keywords);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        for (String key : args.keySet()) {
            Object value = args.get(key);
            keys.add(key);
            values.add(value instanceof Date ? ((Date) value).getTime() : value);
        }
        final String url = getListUrl() + ActivityUtils.buildQuery(keys.toArray(new String[0]), values.toArray());
        final Handler main = new Handler(Looper.getMainLooper());
        ExecutorProvider.getExecutor().execute(() -> {
            final List<String> titles = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(Http.get(url));
                JSONArray list = json.optJSONObject("data").optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    titles.add(list.optJSONObject(i).optString("title"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            main.post(() -> {
                if (!isAdded()) {
                    return;
                }
                adapter.clear();
                adapter.addAll(titles);
                emptyView.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }
}
