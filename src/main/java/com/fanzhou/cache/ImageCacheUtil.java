package com.fanzhou.cache;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Where the image loader keeps an address's image on disk; null when it has none.
 */
public class ImageCacheUtil {

    public static String getCachePath(String url) {
        if (url == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file == null ? null : file.getAbsolutePath();
    }
}
