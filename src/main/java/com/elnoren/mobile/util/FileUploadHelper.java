package com.elnoren.mobile.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fanzhou.common.ImageItem;

/**
 * Reads, for the screen it is attached to, the newest picture of the device's albums.
 */
public class FileUploadHelper {

    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }

    /** The newest picture (path and time taken), or null. */
    public ImageItem getLatestImage() {
        if (activity == null) {
            return null;
        }
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ImageItem item = new ImageItem();
            item.setImagePath(cursor.getString(0));
            item.setTokenTime(cursor.getLong(1) * 1000);
            return item;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
