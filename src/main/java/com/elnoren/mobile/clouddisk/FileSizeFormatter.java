/*
 * Formats byte counts with 1024 as the step between units, and sorts paths into five type names by
 * their last extension. extension serves both getFileType and DocumentScanner; getOpenableType
 * narrows getFileType to documents only.
 */
package com.elnoren.mobile.clouddisk;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sizes as text (2048 gives "2.00KB") and file types by extension.
 */
public class FileSizeFormatter {

    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_DOCUMENT = "document";
    private static final String TYPE_OTHER = "other";

    static final List<String> VIDEO = Arrays.asList("mp4", "avi", "mov", "mkv", "flv", "wmv", "3gp", "rmvb", "m4v");
    static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "m4a", "amr", "ogg", "wma", "flac");
    static final List<String> DOCUMENT = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "epub", "zip", "rar");

    public static String format(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Always two decimals: 500 gives "500.00B", 1536 gives 1536/1024 = "1.50KB", and anything
        // of 1024 GB or more stays in GB.
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024 / 1024) + "MB";
        }
        return df.format(size / 1024 / 1024 / 1024) + "GB";
    }

    static String extension(String name) {
        if (name == null) {
            return "";
        }
        // Returns everything after the last dot, lower-cased, so "a.tar.GZ" gives "gz"; with no
        // dot, lastIndexOf is -1 and the whole name comes back.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * "video", "image", "audio", "document" or "other", by the path's extension.
     */
    public static String getFileType(String path) {
        String ext = extension(path);
        // No extension appears in more than one of the four lists, so the order of these checks
        // doesn't change the answer; unknown or empty extensions fall through to "other".
        if (VIDEO.contains(ext)) {
            return TYPE_VIDEO;
        } else if (IMAGE.contains(ext)) {
            return TYPE_IMAGE;
        } else if (AUDIO.contains(ext)) {
            return TYPE_AUDIO;
        } else if (DOCUMENT.contains(ext)) {
            return TYPE_DOCUMENT;
        }
        return TYPE_OTHER;
    }

    /**
     * Returns "video" whatever the argument; getImageType likewise always returns "image".
     */
    public static String getVideoType(String type) {
        return TYPE_VIDEO;
    }

    public static String getImageType(String type) {
        return TYPE_IMAGE;
    }

    /**
     * The path's type when another app can open it (documents), "" otherwise.
     */
    public static String getOpenableType(String path) {
        String type = getFileType(path);
        return TYPE_DOCUMENT.equals(type) ? type : "";
    }
}
