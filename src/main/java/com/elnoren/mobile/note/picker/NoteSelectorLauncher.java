/*
 * Builds the arguments for NoteSelectFragment: choice mode, the note-select chat mode, and the
 * notes and notebooks already selected. It then starts the fragment through FragmentLauncher, so
 * the result returns to the activity under selectRequest.
 */
package com.elnoren.mobile.note.picker;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteSelectFragment;

import java.util.ArrayList;

/**
 * Opens the note picker; the picked notes come back under selectRequest.
 */
public class NoteSelectorLauncher {

    public static void open(Activity activity, int pickRequest, int selectRequest, ArrayList<Note> selectedNotes,
                            ArrayList<NoteBook> selectedNoteBooks) {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(ChatModes.KEY_MODE, ChatModes.MODE_NOTE_SELECT);
        // Both lists go in as parcelable lists, so Note and NoteBook must be Parcelable. A null
        // list is stored as null.
        args.putParcelableArrayList("selectedNotes", selectedNotes);
        args.putParcelableArrayList("selectedNoteBooks", selectedNoteBooks);
        FragmentLauncher.startForResult(activity, NoteSelectFragment.class, args, selectRequest);
    }
}
