package com.fanzhou.cache;

import com.elnoren.library.util.HashUtil;
import com.fanzhou.storage.StorageManager;
import com.fanzhou.util.StringUtils3;

import java.io.File;

/**
 * Where a file fetched from an address is kept: one cache file per address, named by its hash.
 */
public class CachePathUtil {

    /**
     * "" for an empty address.
     */
    public static String getCacheFilePath(String url) {
        if (StringUtils3.isEmpty(url)) {
            return "";
        }
        return new File(StorageManager.getInstance().getDirectory("cache"), HashUtil.hash(url)).getAbsolutePath();
    }

    public static String getVideoCachePath(String url) {
        return getCacheFilePath(url);
    }

    public static String getCoverPath(String url) {
        return getCacheFilePath(url);
    }

    public static String getDownloadPath(String url) {
        return getCacheFilePath(url);
    }

    public static String getImageCachePath(String url) {
        return getCacheFilePath(url);
    }
}
