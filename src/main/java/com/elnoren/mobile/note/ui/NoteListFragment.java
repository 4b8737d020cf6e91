/*
 * Turns a comma-separated string of note ids into a simple list, one row per non-blank id, each
 * formatted through the note_title string resource.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes whose ids are given, comma separated, one row each.
 */
public class NoteListFragment extends Fragment {

    /**
     * Arguments are always set here, which onCreateView relies on when it reads them without a
     * null check.
     */
    public static NoteListFragment newInstance(String noteCids) {
        NoteListFragment fragment = new NoteListFragment();
        Bundle args = new Bundle();
        args.putString("noteCids", noteCids);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_note_list, container, false);
        List<String> rows = new ArrayList<>();
        String noteCids = getArguments().getString("noteCids");
        // A null or empty string gives an empty list instead of a single blank row.
        if (!TextUtils.isEmpty(noteCids)) {
            // Blank pieces are skipped and each id is trimmed, so "a, ,b" gives two rows, for a
            // and b.
            for (String cid : noteCids.split(",")) {
                if (!cid.trim().isEmpty()) {
                    rows.add(getString(R.string.note_title, cid.trim()));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return listView;
    }
}
