/*
 * Turns a file or content URI into a filesystem path; any other scheme gives null.
 */
package com.elnoren.reader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtil {

    /** The file path a file or media URI names, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // For a content URI, the path is read from the MediaStore DATA column.
            // try-with-resources closes the cursor on every path out.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // Any RuntimeException thrown by the provider's query gives null instead of
                // reaching the caller.
                return null;
            }
        }
        // Also reached when the content query returns no cursor or no row.
        return null;
    }
}
