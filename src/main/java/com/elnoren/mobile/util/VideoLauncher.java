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

    /** Records a video with the camera; it comes back to the activity under request 65331. */
    public static void openVideoRecorder(android.app.Activity activity) {
        activity.startActivityForResult(new android.content.Intent(MediaStore.ACTION_VIDEO_CAPTURE), 65331);
    }
}
