/*
 * Shows people from a server list as a multi-choice list and returns the chosen ones to the
 * calling activity. Loading runs on a new thread and posts its result to the main thread, where
 * show replaces the rows. Before replacing them, show folds the current checks into the
 * "selectedItems" argument, so picks survive searches. The persons list, the adapter rows and the
 * list view's positions stay in step, index for index. Confirming keeps earlier picks that are not
 * in the current list and adds the checked rows.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks people from a list (the "apiUrl" argument's reply {"result":1,"list":[person...]}, with
 * "&keyword=" when "search" is set); those in "selectedItems" start picked. Confirming returns the
 * picks as "selectedItems".
 */
public class PersonPickFragment extends BaseFragment {

    /**
     * Kept in the same order as the adapter rows, so row i's check state belongs to
     * persons.get(i).
     */
    private final List<ContactPersonInfo> persons = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private EditText keywordView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_pick, container, false);
        boolean search = getArguments() != null && getArguments().getBoolean("search");
        keywordView = (EditText) view.findViewById(R.id.etKeyword);
        view.findViewById(R.id.llSearch).setVisibility(search ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so a blank entry becomes empty and load ignores it.
                load(keywordView.getText().toString().trim());
            }
        });
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice);
        listView = (ListView) view.findViewById(R.id.lvPersons);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // With search on, nothing loads until the search button is pressed. Otherwise the full
        // list loads once with a null keyword, which adds no keyword parameter.
        if (!search) {
            load(null);
        }
        return view;
    }

    /**
     * The people to pick from; runs off the main thread.
     */
    protected List<ContactPersonInfo> readPersons(String keyword) throws Exception {
        String url = getArguments().getString("apiUrl");
        if (keyword != null) {
            // The keyword is UTF-8 URL-encoded and appended after "&", so apiUrl must already
            // carry a query part.
            url += "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
        }
        PersonList list = new Gson().fromJson(DataLoader.load(url, null), PersonList.class);
        // A reply that parses to nothing, or has a result other than 1, fails with the server's
        // msg, which may be null; load then shows a default message. A null list in a good reply
        // counts as no people.
        if (list == null || list.result != 1) {
            throw new Exception(list == null ? null : list.msg);
        }
        return list.list == null ? new ArrayList<ContactPersonInfo>() : list.list;
    }

    private void load(final String keyword) {
        if (keyword != null && keyword.isEmpty()) {
            return;
        }
        // Reading happens on a fresh thread, and its outcome is posted to the main looper because
        // show touches views.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactPersonInfo> found = null;
                String error = null;
                try {
                    found = readPersons(keyword);
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final List<ContactPersonInfo> result = found;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed while the request ran; then the
                        // result is dropped instead of touching detached views.
                        if (!isAdded()) {
                            return;
                        }
                        if (result == null) {
                            ToastUtil.showToast(getContext(), message == null ? getString(R.string.person_pick_failed) : message);
                        } else {
                            show(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void show(List<ContactPersonInfo> found) {
        ArrayList<ContactPersonInfo> selected = getArguments() == null ? null
                : getArguments().<ContactPersonInfo>getParcelableArrayList("selectedItems");
        // the checks of the list being replaced join the kept picks, so confirm and the next list see them
        selected = selected == null ? new ArrayList<ContactPersonInfo>() : new ArrayList<>(selected);
        // Example: kept picks [A], with row A unchecked and row B checked, give [B]. People absent
        // from the current rows keep their place in selected.
        for (int i = 0; i < persons.size(); i++) {
            int at = indexOf(selected, persons.get(i));
            if (listView.isItemChecked(i) && at < 0) {
                selected.add(persons.get(i));
            } else if (!listView.isItemChecked(i) && at >= 0) {
                selected.remove(at);
            }
        }
        if (getArguments() != null) {
            getArguments().putParcelableArrayList("selectedItems", selected);
        }
        // New rows are checked when they match a kept pick, so a person picked under one keyword
        // is still checked when a later search shows them again.
        persons.clear();
        persons.addAll(found);
        adapter.clear();
        for (int i = 0; i < persons.size(); i++) {
            adapter.add(persons.get(i).getName());
        }
        for (int i = 0; i < persons.size(); i++) {
            listView.setItemChecked(i, selected != null && indexOf(selected, persons.get(i)) >= 0);
        }
    }

    /**
     * Two people are the same when uid, phone and name all match by StringUtils3.isEqual; returns
     * the first such index, or -1 if there is none.
     */
    private static int indexOf(List<ContactPersonInfo> list, ContactPersonInfo person) {
        for (int i = 0; i < list.size(); i++) {
            ContactPersonInfo p = list.get(i);
            if (StringUtils3.isEqual(p.getUid(), person.getUid()) && StringUtils3.isEqual(p.getPhone(), person.getPhone())
                    && StringUtils3.isEqual(p.getName(), person.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The earlier picks (those given and those checked in earlier lists) stay; the people of this
     * list are picked as checked.
     */
    private void confirm() {
        // Example: kept picks [A, C], with row A unchecked and row B checked, give [C, B]. A is
        // dropped because its row now decides it.
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        ArrayList<ContactPersonInfo> selected = getArguments() == null ? null
                : getArguments().<ContactPersonInfo>getParcelableArrayList("selectedItems");
        if (selected != null) {
            for (ContactPersonInfo person : selected) {
                if (indexOf(persons, person) < 0) {
                    picked.add(person);
                }
            }
        }
        for (int i = 0; i < persons.size(); i++) {
            if (listView.isItemChecked(i)) {
                picked.add(persons.get(i));
            }
        }
        // The result goes back to the hosting activity, which then closes.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", picked));
        getActivity().finish();
    }

    /**
     * Gson fills these fields by name from the reply; a result of 1 marks success.
     */
    private static class PersonList {
        int result;
        String msg;
        List<ContactPersonInfo> list;
    }
}
