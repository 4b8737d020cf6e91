/*
 * Eagerly created singleton holding the host's Callback. The user-id and note methods forward
 * straight to it, so setCallback must run before any of them or they throw NullPointerException.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.content.Context;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;

/**
 * The reader's hook into the host app, which hands its callback over at start.
 */
public class CReader {

    public interface Callback {
        void statisticalAnalysis();

        String getUserId();

        void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode);

        void deleteNote(Context context, CBook book, PageMark pageMark);
    }

    private static final CReader instance = new CReader();

    private Callback callback;

    public static CReader get() {
        return instance;
    }

    /**
     * A later call replaces the callback, and null clears it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Each cloud sync class reads its user id through this method.
     */
    public String getUserPuid() {
        return callback.getUserId();
    }

    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        callback.openNote(activity, book, pageMark, requestCode);
    }

    public void deleteNote(Context context, CBook book, PageMark pageMark) {
        callback.deleteNote(context, book, pageMark);
    }
}
