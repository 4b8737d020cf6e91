/*
 * Plain-text note editor that saves on back. The note comes from loadNote (a passed Note first,
 * then a stored one by id); if neither exists, a new note is created only when something was
 * typed. On back the text is copied in through fill(), which subclasses extend, then the note is
 * stored, marked edited, queued for upload by its cid, and the screen closes with RESULT_OK in
 * every case.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BackHandleFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.task.NoteUploadTask;

import java.util.UUID;

/**
 * Writes a note, new or the one of the "note" or "noteId" argument. Back keeps it (edit status 1)
 * and sends it, then closes the screen with RESULT_OK; an empty new note is dropped.
 */
public class NoteEditFragment extends Fragment implements BackHandleFragment {

    /**
     * Null until a note exists: stays null for a new note until onBackPressed creates one.
     */
    protected Note note;
    private EditText titleView;
    private EditText contentView;

    protected Note loadNote(Bundle args) {
        Note note = args.getParcelable("note");
        // A parcelled note wins over the id; the store is asked only when no note object was
        // passed.
        if (note == null && args.getString("noteId") != null) {
            note = NoteDao.getInstance(getContext()).getNote(args.getString("noteId"));
        }
        return note;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_edit, container, false);
        titleView = (EditText) view.findViewById(R.id.et_title);
        contentView = (EditText) view.findViewById(R.id.et_content);
        // An empty Bundle stands in for missing arguments, so loadNote never has to check for
        // null.
        note = loadNote(getArguments() == null ? new Bundle() : getArguments());
        if (note != null) {
            titleView.setText(note.getTitle());
            contentView.setText(note.getContent());
        }
        return view;
    }

    /**
     * Puts the typed text in the note.
     */
    protected void fill(Note note, String title, String content) {
        note.setTitle(title);
        note.setContent(content);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        String title = titleView.getText().toString();
        String content = contentView.getText().toString();
        // Skips saving only when there is no note and both fields are empty; an existing note is
        // saved even if cleared to nothing.
        if (note != null || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
            if (note == null) {
                note = new Note();
                // A random UUID gives the new note a cid before it is stored, since the upload
                // task is given only that cid.
                note.setCid(UUID.randomUUID().toString());
            }
            fill(note, title, content);
            // Edit status 1 and the new update time are set after fill(), so an overriding fill()
            // cannot change them.
            note.setEditStatus(1);
            note.setUpdateTime(System.currentTimeMillis());
            NoteDao.getInstance(getContext()).saveNote(note);
            new NoteUploadTask(getContext()).execute(note.getCid());
        }
        // RESULT_OK is set even when nothing was saved, so callers cannot tell a dropped empty
        // note from a saved one by the result code.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
