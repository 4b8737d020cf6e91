package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.fanzhou.task.DataTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The readers of the notice "noticeId" who have not read it, from the backend; a search keeps
 * those whose name holds the keyword.
 */
public class UnreadReaderFragment extends BaseSearchFragment {

    private final List<String> readers = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String keyword = "";

    public static UnreadReaderFragment newInstance(Bundle args) {
        UnreadReaderFragment fragment = new UnreadReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_page, container, false);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_notice_folder, shown);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int noticeId = getArguments() == null ? 0 : getArguments().getInt("noticeId");
        new DataTask<String>(getContext(), ApiUrls.getNoticeReadersUrl(noticeId, getUnread()), String.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData data = (TData) result;
                if (data == null || data.getResult() != 1 || data.getData() == null || !isAdded()) {
                    return;
                }
                try {
                    JSONArray array = new JSONArray((String) data.getData());
                    for (int i = 0; i < array.length(); i++) {
                        readers.add(array.getJSONObject(i).optString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                search(keyword);
            }
        }).execute();
    }

    /**
     * This list fills itself; the base's list is not used.
     */
    @Override
    protected List<? extends android.os.Parcelable> loadItems() {
        return new ArrayList<>();
    }

    protected int getUnread() {
        return 1;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        shown.clear();
        if (!isSearchMode() || !keyword.isEmpty()) {
            for (String name : readers) {
                if (name.contains(keyword)) {
                    shown.add(name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
