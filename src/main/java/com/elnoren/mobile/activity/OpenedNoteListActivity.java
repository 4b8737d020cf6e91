/*
 * Hosts a NoteListFragment built from the noteCids string extra inside the fragmentContent
 * container.
 */
package com.elnoren.mobile.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.NoteListFragment;

public class OpenedNoteListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opened_note_list);
        initFragment();
    }

    private void initFragment() {
        NoteListFragment fragment = NoteListFragment.newInstance(getIntent().getStringExtra("noteCids"));
        // replace swaps out any fragment already in the container, such as one restored after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment).commit();
    }
}
