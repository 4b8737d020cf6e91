/*
 * Shows NoteListFragment for the comma-separated note ids in the "noteCids" intent extra.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * The user's notes.
 */
public class NoteListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opened_note_list);
        // replace rather than add, so after recreation the fragment in the container is swapped
        // out instead of a second one being stacked on top.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContent, NoteListFragment.newInstance(getIntent().getStringExtra("noteCids"))).commit();
    }
}
