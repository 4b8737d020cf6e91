/*
 * Wraps NoteManager calls for one note. Loading packs the id, type and local flag into a map, and
 * deleting passes the id straight through.
 */
package com.selnevio.recordereditor.activity.model;

import android.content.Context;

import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.data.NoteManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A note to read: local or from the server (NoteManager), and its removal.
 */
public class NoteDetailModel {

    public void loadNote(Context context, String noteId, boolean local, String noteType, ResponseCallback callback) {
        // A fresh NoteManager is built on each call from the given context, and nothing is kept
        // between calls.
        Map<String, Object> info = new HashMap<>();
        info.put("noteId", noteId);
        info.put("noteType", noteType);
        info.put("local", local);
        new NoteManager(context).getNoteDetail(info, callback);
    }

    public void deleteNote(Context context, String noteId, ResponseCallback callback) {
        new NoteManager(context).removeNote(noteId, callback);
    }
}
