/*
 * A list fragment whose subclass supplies the items. search reloads them all off the main thread,
 * keeps those whose text holds the keyword, and swaps them in on the main thread. The given list
 * carries the selection across searches: before each swap, the checks on the shown rows are merged
 * into it, and after the swap, rows matching it are checked again. Contacts match by uid and other
 * items by text. getCheckedItems joins selected items that are not shown with the checked rows
 * that are. onCreateView must run first, as it creates the list and starts an empty search.
 */
package com.elnoren.mobile.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that a search screen fills: the items whose text holds the keyword. With "choiceModel"
 * in its arguments the rows are checked, and the checked ones are the selection; the items handed
 * in under the result key show checked and stay in it unless unchecked.
 */
public abstract class BaseSearchFragment extends Fragment {

    /**
     * Posts results to the main thread, where the adapter and the row checks are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Backs the adapter directly, so it changes only on the main thread and is followed by
     * notifyDataSetChanged.
     */
    private final List<Parcelable> items = new ArrayList<Parcelable>();
    /**
     * The selection carried across searches; it starts from the handed-in items.
     */
    private final List<Parcelable> given = new ArrayList<Parcelable>();
    private ArrayAdapter<Parcelable> adapter;
    private ListView listView;

    /**
     * The whole list, read off the main thread.
     */
    protected abstract List<? extends Parcelable> loadItems() throws Exception;

    protected Bundle args() {
        // Never null, so the lookups below fall back to their defaults when no arguments were set.
        return getArguments() == null ? new Bundle() : getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        boolean choice = args().getBoolean("choiceModel", false);
        listView.setChoiceMode(choice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        adapter = new ArrayAdapter<Parcelable>(getActivity(), choice ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        // The cast is unchecked; the elements are read as Parcelable when they are matched later.
        Object handed = args().get(getResultKey());
        if (choice && handed instanceof List) {
            given.addAll((List<Parcelable>) handed);
        }
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
                onItemPicked(items.get(position));
            }
        });
        // An empty keyword matches every item, since every string contains the empty string.
        search("");
        return view;
    }

    public void search(final String keyword) {
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                final List<Parcelable> found = new ArrayList<Parcelable>();
                for (Parcelable item : loadItems()) {
                    // The match is case-sensitive and uses toString, the same text ArrayAdapter
                    // shows in each row.
                    if (String.valueOf(item).contains(keyword)) {
                        found.add(item);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the list view has not been created.
                        if (listView == null) {
                            return;
                        }
                        // Folds the current checks into given before clearChoices drops them. A
                        // row checked now but not in given is added, and an unchecked row that was
                        // in given is removed.
                        SparseBooleanArray positions = listView.getCheckedItemPositions();
                        for (int i = 0; i < items.size(); i++) {
                            int at = indexOf(given, items.get(i));
                            boolean on = positions != null && positions.get(i);
                            if (on && at < 0) {
                                given.add(items.get(i));
                            } else if (!on && at >= 0) {
                                given.remove(at);
                            }
                        }
                        listView.clearChoices();
                        items.clear();
                        items.addAll(found);
                        adapter.notifyDataSetChanged();
                        // Rechecks new rows that match given, so a person checked under one
                        // keyword stays checked under the next.
                        for (int i = 0; i < items.size(); i++) {
                            if (indexOf(given, items.get(i)) >= 0) {
                                listView.setItemChecked(i, true);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A row tapped; nothing by default.
     */
    protected void onItemPicked(Parcelable item) {
    }

    /**
     * On a search screen (argument "searchMode"), as against a plain list.
     */
    protected boolean isSearchMode() {
        return args().getBoolean("searchMode");
    }

    public ArrayList<Parcelable> getCheckedItems() {
        ArrayList<Parcelable> checked = new ArrayList<Parcelable>();
        for (Parcelable item : given) {
            // Items shown now are taken from their rows' checks below instead of from given.
            if (indexOf(items, item) < 0) {
                checked.add(item);
            }
        }
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; positions != null && i < positions.size(); i++) {
            // The size check skips checked positions beyond the current rows.
            if (positions.valueAt(i) && positions.keyAt(i) < items.size()) {
                checked.add(items.get(positions.keyAt(i)));
            }
        }
        return checked;
    }

    /**
     * Where the list holds the item: the same person (uid), else the same text; -1 for nowhere.
     */
    private static int indexOf(List<Parcelable> list, Parcelable item) {
        for (int i = 0; i < list.size(); i++) {
            Parcelable other = list.get(i);
            // Two contacts match by uid even if their text differs. Any other pair, including a
            // contact against a non-contact, matches by text.
            if (item instanceof ContactPersonInfo && other instanceof ContactPersonInfo
                    ? TextUtils.equals(((ContactPersonInfo) item).getUid(), ((ContactPersonInfo) other).getUid())
                    : String.valueOf(item).equals(String.valueOf(other))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The extra the selection goes back under.
     */
    public String getResultKey() {
        return "selectedItems";
    }

    /**
     * The "list" of a backend reply {"result":1,"list":[...]}, each as the class; a failed reply
     * gives nothing.
     */
    protected static <T> List<T> loadList(String url, Class<T> clazz) throws Exception {
        Gson gson = new Gson();
        JsonObject json = gson.fromJson(DataLoader.load(url, null), JsonObject.class);
        List<T> list = new ArrayList<T>();
        // A reply without "list", or with a result other than 1, yields an empty list. A reply
        // that has "list" but no "result" throws when getAsInt is called on the missing element.
        if (json.has("list") && json.get("result").getAsInt() == 1) {
            for (JsonElement element : json.getAsJsonArray("list")) {
                list.add(gson.fromJson(element, clazz));
            }
        }
        return list;
    }
}
