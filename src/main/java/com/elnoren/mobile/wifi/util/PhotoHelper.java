/*
 * Takes a check-in photo through the camera screen, turns the URI it returns into a file path, and
 * remembers that file so it can later be checked or deleted. getPhotoPath must run before
 * getPhotoFile, isPhotoExists or deletePhoto, because it is the only place photoFile is set to a
 * file.
 */
package com.elnoren.mobile.wifi.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;

import java.io.File;

/**
 * 拍照打卡的照片：拍照，记下拍得的文件，删除
 */
public class PhotoHelper {

    private static final int REQUEST_CODE_CAMERA = 65057;
    private final Activity activity;
    private File photoFile;

    public PhotoHelper(Activity activity) {
        this.activity = activity;
    }

    public void takePhoto() {
        JCameraConfig config = new JCameraConfig();
        config.setMaxImage(1);
        JCameraActivity.start4(activity, config, REQUEST_CODE_CAMERA);
    }

    /**
     * 照片的文件路径，并记为当前照片
     */
    public String getPhotoPath(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        String path = uri.getPath();
        // For a content URI the plain path is not a file path, so the MediaStore DATA column is
        // read instead; if the query gives null or no rows, the URI path is kept.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
        }
        // A null path clears the current photo rather than leaving an older one in place.
        photoFile = path == null ? null : new File(path);
        return path;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public boolean isPhotoExists() {
        return photoFile != null && photoFile.exists();
    }

    public void deletePhoto() {
        if (photoFile != null) {
            // The field is cleared whatever delete returns, so isPhotoExists reports false
            // afterwards.
            photoFile.delete();
            photoFile = null;
        }
    }
}
