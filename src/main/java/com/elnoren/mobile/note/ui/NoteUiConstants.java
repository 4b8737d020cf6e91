package com.elnoren.mobile.note.ui;

/**
 * Values the note screens share.
 */
public class NoteUiConstants {

    /**
     * The cid of the list's "add a note" item, which is no note and is never sent.
     */
    public static final String UNSYNCED_NOTE_CID = "add_item";
}
