/*
 * Shows notices in a list backed by the notices field, appended page by page from the subclass's
 * loadPage. The "more" footer asks for the page below the last shown notice's id. refresh() clears
 * the list and shows the first local page at once. When not searching and the subclass gives a
 * sync URL, it then downloads a JSON list, passes it to saveSynced and reloads the first page from
 * the store. Tapping a notice opens NoticeBodyActivity.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.fanzhou.task.DataTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of notices read from the local notice store a page at a time: each next page lies below
 * the smallest id shown. On a search screen the list stays empty until a keyword is given.
 */
public abstract class NoticePageFragment extends BaseSearchFragment {

    /**
     * Backing list of the adapter. It is cleared and appended to in place so the adapter sees
     * every change.
     */
    protected final List<NoticeInfo> notices = new ArrayList<>();
    private ArrayAdapter<NoticeInfo> adapter;
    private TextView tvMore;
    /**
     * Set by search(); subclasses read it in loadPage while in search mode.
     */
    protected String keyword;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_page, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The footer reuses the row layout and stays hidden until a full page loads.
        tvMore = (TextView) inflater.inflate(R.layout.item_notice_folder, listView, false);
        tvMore.setText(R.string.notice_load_more);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is visible only after a page of 20 or more, so notices is non-empty
                // here; the last notice's id becomes the next lastId.
                showPage(notices.get(notices.size() - 1).getId() + "");
            }
        });
        tvMore.setVisibility(View.GONE);
        listView.addFooterView(tvMore);
        adapter = new ArrayAdapter<NoticeInfo>(getContext(), R.layout.item_notice_folder, notices) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(getItem(position).getTitle());
                return tv;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions at or past notices.size() belong to the footer row and are skipped.
                if (position < notices.size()) {
                    openNotice(notices.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In search mode nothing loads until search() supplies a keyword.
        if (!isSearchMode()) {
            refresh();
        }
    }

    /**
     * This list fills itself; the base's list is not used.
     */
    @Override
    protected List<? extends android.os.Parcelable> loadItems() {
        return new ArrayList<>();
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        // A new keyword restarts the list from the first page.
        refresh();
    }

    protected void refresh() {
        // Clearing first keeps showPage(null) from appending the first page after old rows.
        notices.clear();
        showPage(null);
        // Search mode never syncs; it only reads the local store.
        String url = isSearchMode() ? null : getSyncUrl();
        if (url != null) {
            new DataTask<String>(getContext(), url, String.class, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    TData data = (TData) result;
                    // A failed request, a result other than 1, empty data or a detached fragment
                    // leaves the already shown local page as it is.
                    if (data != null && data.getResult() == 1 && data.getData() != null && isAdded()) {
                        List<NoticeInfo> list = new Gson().fromJson((String) data.getData(), new TypeToken<List<NoticeInfo>>() {
                        }.getType());
                        saveSynced(list);
                        // Cleared again so the reloaded first page replaces the one shown before
                        // the sync.
                        notices.clear();
                        showPage(null);
                    }
                }
            }).execute();
        }
    }

    /**
     * The backend's list that refreshes the local store (null: none).
     */
    protected String getSyncUrl() {
        return null;
    }

    /**
     * Does nothing by default; subclasses that return a sync URL store the downloaded list here.
     */
    protected void saveSynced(List<NoticeInfo> list) {
    }

    /**
     * Adds the page below lastId (null: the first page); "more" shows while a page comes full.
     */
    protected void showPage(String lastId) {
        // Calls the subclass directly, and the page is appended after whatever is already shown.
        List<NoticeInfo> page = loadPage(lastId);
        notices.addAll(page);
        adapter.notifyDataSetChanged();
        // A page of 20 shows "more" and a page of 7 hides it. A last page of exactly 20 still
        // shows it; the next tap then loads an empty page and hides it.
        tvMore.setVisibility(page.size() >= 20 ? View.VISIBLE : View.GONE);
    }

    protected abstract List<NoticeInfo> loadPage(String lastId);

    /**
     * Both the numeric id and the id code go to the body screen.
     */
    protected void openNotice(NoticeInfo notice) {
        Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
        intent.putExtra("noticeId", notice.getId());
        intent.putExtra("s_noticeId", notice.getIdCode());
        startActivity(intent);
    }
}
