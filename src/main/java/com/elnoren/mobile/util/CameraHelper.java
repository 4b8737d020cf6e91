/*
 * Holds an application context between init and release, and getLatestImage returns null outside
 * that span. The newest gallery image comes from a MediaStore query sorted by date taken. Saving a
 * photo goes through MediaStore with the context passed in, so it works without init.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fanzhou.common.ImageItem;

/**
 * The gallery side of the camera: the newest picture in it, and adding a taken photo to it.
 */
public class CameraHelper {

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void release() {
        context = null;
    }

    /** The newest image of the gallery, or null. */
    public ImageItem getLatestImage() {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Sorting by DATE_TAKEN descending puts the newest picture in the first row; only the
            // path and time columns are read.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN}, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ImageItem item = new ImageItem(cursor.getString(0));
            // DATE_TAKEN is already in milliseconds, so it is stored as read.
            item.setTokenTime(cursor.getLong(1));
            return item;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void insertToGallery(Context context, String name, String path) throws Exception {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
    }
}
