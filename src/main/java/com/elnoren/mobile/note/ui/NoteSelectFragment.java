/*
 * Lists the current user's notes from the note list endpoint and returns a tapped one. The request
 * and the Gson parse run on a plain thread; the result is posted back to the main looper, where
 * titles go to the adapter and the Note objects go to notes in the same order. A tap takes notes
 * at that position, returns it as a one-element list and closes the screen.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes; a tapped note is returned as "listSelectedNote".
 */
public class NoteSelectFragment extends Fragment {

    /**
     * Loaded Note objects, appended in the same order as their titles go into the adapter, so a
     * row position picks the matching note.
     */
    private final List<Note> notes = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Note> picked = new ArrayList<>();
                picked.add(notes.get(position));
                getActivity().setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("listSelectedNote", picked));
                getActivity().finish();
            }
        });
        // The URL is built on the main thread before the worker starts, so the worker only has to
        // fetch and parse.
        final String url = ApiUrls.HOME_URL + "apis/note/list?puid=" + AccountManager.getInstance().getAccount().getPuid();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                NoteList found;
                try {
                    // Any failure, in the fetch or the parse, becomes a null list; the main-thread
                    // code shows that as a load error.
                    found = new Gson().fromJson(DataLoader.load(url, null), NoteList.class);
                } catch (Exception e) {
                    found = null;
                }
                final NoteList list = found;
                // The network and parsing run on the worker thread, but the adapter and notes are
                // changed only on the main thread through this handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the request ran; without this
                        // check getContext() and the adapter would be used after detach.
                        if (!isAdded()) {
                            return;
                        }
                        if (list == null) {
                            Toast.makeText(getContext(), "笔记加载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A reply that parses but has no list is treated as no notes, with no
                        // error toast.
                        if (list.list == null) {
                            return;
                        }
                        for (Note note : list.list) {
                            notes.add(note);
                            adapter.add(note.getTitle());
                        }
                    }
                });
            }
        }).start();
        return listView;
    }

    /**
     * Shape Gson fills from the reply: only its list field is read, and missing or extra fields
     * are ignored.
     */
    private static class NoteList {
        List<Note> list;
    }
}
