package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.util.StoragePaths;

import java.io.File;

/**
 * Crops pictures with the system's crop screen.
 */
public class ImageStorage {

    public static File cropImage(Activity activity, String uri, int aspectX, int aspectY, int requestCode) {
        return cropImage(activity, uri, aspectX, aspectY, 0, 0, requestCode);
    }

    /**
     * Asks the crop screen for the picture at uri with that aspect (and size, when not 0); returns
     * the file the crop is written to.
     */
    public static File cropImage(Activity activity, String uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        File dir = new File(StoragePaths.baseDir, "crop");
        dir.mkdirs();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(uri), "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("output", Uri.fromFile(out));
        activity.startActivityForResult(intent, requestCode);
        return out;
    }
}
