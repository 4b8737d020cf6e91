package com.selnevio.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to the device's picture folder and tells the gallery about them.
 */
public final class GalleryHelper {

    private GalleryHelper() {
    }

    /**
     * Writes the bitmap as a JPEG of that quality; gives its path, or "" when it can't be written.
     */
    public static String saveBitmap(Bitmap bitmap, int quality) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    public static void notifyGallery(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * Has the media scanner take the saved picture (it is in the picture folder already), so that
     * it shows in the album.
     */
    public static void saveToAlbum(Context context, String path) {
        notifyGallery(context, path);
    }

    /**
     * The file path of a picture picked from the album: the uri's own path for a file, else the
     * media store's data column.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
