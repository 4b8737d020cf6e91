package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

/**
 * Writes a note with the rich editor, from the "noteData" argument: the text is kept as the
 * note's editor data too.
 */
public class EditorNoteFragment extends NoteEditFragment {

    @Override
    protected Note loadNote(Bundle args) {
        return args.getParcelable("noteData");
    }

    @Override
    protected void fill(Note note, String title, String content) {
        super.fill(note, title, content);
        EditorData data = new EditorData();
        data.setContent(content);
        data.setDescribe(content);
        note.setEditorData(data);
    }
}
