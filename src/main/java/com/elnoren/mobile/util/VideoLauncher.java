package com.elnoren.mobile.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Helpers for picking and showing videos.
 */
public class VideoLauncher {

    /**
     * A frame of the video at the given path, or null when none can be read.
     */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Picks a video from the device; it comes back to the activity under request 65331. */
    public static void pickVideo(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_PICK);
        intent.setType("video/*");
        activity.startActivityForResult(intent, 65331);
    }

    /** The text URL-encoded as UTF-8. */
    public static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Records a video with the camera; it comes back to the activity under request 65331. */
    public static void openVideoRecorder(android.app.Activity activity) {
        activity.startActivityForResult(new android.content.Intent(MediaStore.ACTION_VIDEO_CAPTURE), 65331);
    }
}
