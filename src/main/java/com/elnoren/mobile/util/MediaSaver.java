package com.elnoren.mobile.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Copies a file into the device's picture folder under the name given.
 */
public class MediaSaver {

    public File saveToGallery(Context context, String name, String path) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File target = new File(dir, name);
        org.apache.commons.io.FileUtils.copyFile(new File(path), target);
        return target;
    }
}
