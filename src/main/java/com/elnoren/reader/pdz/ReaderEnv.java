package com.elnoren.reader.pdz;

import android.os.Environment;

import com.elnoren.bookshelf.AccountManager2;

import java.io.File;

/**
 * Where single books are kept, and who reads.
 */
public class ReaderEnv {

    public static File getDefaultFolder() {
        return new File(Environment.getExternalStorageDirectory(), "elnoren/reader");
    }

    /** The signed-in user's id, 0 without one. */
    public static int getUniqueId() {
        return AccountManager2.getInstance().getUserId();
    }
}
