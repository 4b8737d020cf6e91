/*
 * Declares the three requests a note reader sends to its presenter: fetch a note, local or remote
 * by type, delete one by id, and share one to a platform. NoteDetailPresenter implements them.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The work behind the note reader.
 */
public interface INoteDetailPresenter {
    void getNoteData(Context context, String noteId, boolean local, String noteType);

    void deleteNote(Context context, String noteId);

    void shareNote(Activity activity, String noteId, String title, String abstractText, String userId, String userName,
                   SHARE_MEDIA platform, String url, String tip, String noteType);
}
