package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteDbHelper;
import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Signs the test user in as the app keeps it, and stores notes as the note screens do.
 */
public final class NoteTestAccount {

    private NoteTestAccount() {
    }

    /** Signs in with an empty note store (the store outlives one test's app). */
    public static void signIn(String uid) {
        android.database.sqlite.SQLiteDatabase db = NoteDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"note", "notebook", "note_image"}) {
            db.delete(table, null, null);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"" + uid + "\",\"puid\":\"" + uid + "\",\"name\":\"张三\"}")
                .commit();
        AccountManager.getInstance().init();
    }

    /** A note edited here, with the given content. */
    public static Note storeNote(String cid, int editStatus, String content) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle("标题");
        note.setContent(content);
        note.setEditStatus(editStatus);
        note.setVersion(2);
        NoteDao.getInstance(RuntimeEnvironment.getApplication()).saveNote(note);
        return note;
    }

    /** An image file on the device, known to the note image store by its code. */
    public static void storeImage(String code, String path) throws Exception {
        java.nio.file.Files.write(java.nio.file.Paths.get(path), new byte[]{1, 2, 3});
        NoteImage image = new NoteImage();
        image.setCode(code);
        image.setLocalPath(path);
        NoteImageDao.getInstance(RuntimeEnvironment.getApplication()).saveNoteImage(image);
    }
}
