package com.elnoren.mobile.note.task;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

/**
 * Makes a rich-editor note sendable: its plain content is the editor's description.
 */
public class EditorDataConverter {

    private static EditorDataConverter instance;

    public static synchronized EditorDataConverter getInstance(Context context) {
        if (instance == null) {
            instance = new EditorDataConverter();
        }
        return instance;
    }

    /**
     * The note with its content set from the editor data; null when the editor has no content.
     */
    public Note convert(Note note) {
        EditorData data = note.getEditorData();
        if (data == null || TextUtils.isEmpty(data.getContent())) {
            return null;
        }
        note.setContent(data.getDescribe());
        return note;
    }
}
