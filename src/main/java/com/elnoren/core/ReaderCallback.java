/*
 * Connects the reader to the app. Opening a book logs an analytics event, the reader gets the user
 * id from the stored account, and notes on page marks are opened in the note editor or deleted
 * through NoteDao.
 */
package com.elnoren.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.note.Note;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's side of the reader: the signed-in user, the analytics event of an opened book and
 * the notes written on marks, kept in the app's notes.
 */
class ReaderCallback implements CReader.Callback {

    private final Context context;

    ReaderCallback(Context context) {
        this.context = context;
    }

    @Override
    public void statisticalAnalysis() {
        // Records the analytics event "reader_open_book" against the stored context.
        MobclickAgent.onEvent(context, "reader_open_book");
    }

    @Override
    public String getUserId() {
        // getAccount() is used without a null check, so an account must exist. puid is preferred,
        // and the uid is used only when puid is null.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return puid != null ? puid : AccountManager.getInstance().getUid();
    }

    @Override
    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        // The mark's note id, the mark itself and the book go as extras, and the result returns to
        // the activity under requestCode.
        intent.putExtra("noteId", pageMark.getNoteCid());
        intent.putExtra("pageMark", pageMark);
        intent.putExtra("cBook", book);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void deleteNote(Context context, CBook book, PageMark pageMark) {
        // The note is found by the mark's note id, and nothing is deleted when no note matches.
        Note note = NoteDao.getInstance(context).getNote(pageMark.getNoteCid());
        if (note != null) {
            NoteDao.getInstance(context).deleteNote(note);
        }
    }
}
