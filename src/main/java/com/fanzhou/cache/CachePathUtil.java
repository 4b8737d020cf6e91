package com.fanzhou.cache;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded files are cached on the device.
 */
public class CachePathUtil {

    /**
     * The cache file for an image URL: images/ under the app's cache folder, named after the URL's hash.
     */
    public static String getImagePath(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), "elnoren/images");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(String.valueOf(url).hashCode())).getAbsolutePath();
    }
}
