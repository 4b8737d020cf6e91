package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;

/**
 * One note, from the "uId" and "noteId" of its arguments (its title and text once stored here),
 * and what its screen hands back.
 */
public class NoteFragment extends Fragment {

    private Intent resultIntent;
    private boolean deleted;
    private boolean updated;
    private boolean strike;

    public static NoteFragment newInstance(Bundle args) {
        NoteFragment fragment = new NoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.tv_note)).setText(getString(R.string.note_title, args.getString("noteId")));
        Note note = args.getString("noteId") == null ? null : NoteDao.getInstance(getContext()).getNote(args.getString("noteId"));
        if (note != null) {
            ((TextView) view.findViewById(R.id.tv_note)).setText(note.getTitle() + "\n" + note.getContent());
        }
        return view;
    }

    /**
     * Settles the result before the screen reads it.
     */
    public void prepareFinish() {
    }

    public boolean hasResultIntent() {
        return resultIntent != null;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isStrike() {
        return strike;
    }
}
