/*
 * Routes a forward either to a group or into the note creator. Recent targets from history pick
 * the branch by target type; notebook and note targets both end in forwardToNoteBook, which opens
 * the note creator, with the notebook's cid when there is one.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;

/**
 * Moves a piece being forwarded to a note, a notebook or a recent target.
 */
public class NoteForwardUtil {

    public interface NoteForwardListener {
        void onNoteBookSelected(NoteBook noteBook, boolean isNoteLook);

        void onGroupSelected(Group group, boolean isPrivate);
    }

    /** A recent target: a group (targetType 1) or a notebook. */
    public static void forwardTo(Activity activity, ForwardHistory history, NoteForwardListener listener, boolean isNoteLook) {
        // Only targetType 1 counts as a group; any other value is handled as a notebook.
        if (history.getTargetType() == 1) {
            Group group = new Group();
            // Only the id is copied, so the listener gets a Group with no other fields set.
            group.setId(history.getId());
            listener.onGroupSelected(group, false);
        } else {
            NoteBook noteBook = new NoteBook();
            noteBook.setCid(history.getId());
            noteBook.setName(history.getName());
            // The note creator is opened before the listener hears of the choice; with a null
            // fragment it is started from the activity.
            forwardToNoteBook(activity, null, noteBook);
            listener.onNoteBookSelected(noteBook, isNoteLook);
        }
    }

    public static void forwardToNote(Activity activity, Fragment fragment) {
        forwardToNoteBook(activity, fragment, null);
    }

    public static void forwardToNoteBook(Activity activity, Fragment fragment, NoteBook noteBook) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        // Without a notebook (as forwardToNote passes) no notebookCid extra is set.
        if (noteBook != null) {
            intent.putExtra("notebookCid", noteBook.getCid());
        }
        if (fragment != null) {
            // Started from the fragment when there is one, so the launch belongs to that fragment
            // rather than to the activity.
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
