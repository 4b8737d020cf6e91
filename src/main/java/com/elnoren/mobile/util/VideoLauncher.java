package com.elnoren.mobile.util;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;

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

    /** Told how loading a picked video went. */
    public interface LaunchCallback {
        void onLoaded(Attachment attachment);

        void onFailed(String error);
    }

    /** Another video is still uploading. */
    public static void showUploadingTip(android.app.Activity activity, android.widget.TextView anchor) {
        com.fanzhou.util.ToastUtil.showToast(activity, "视频上传中,请稍后...");
    }

    /** Picks a video of the device; it comes back to the activity under request 65331. */
    /** The video at the address as a video attachment (type 29) with its local path and size. */
    public static void loadFromUri(android.app.Activity activity, android.net.Uri uri, LaunchCallback callback,
                                   android.widget.TextView anchor, boolean upload) {
        if (uri == null) {
            callback.onFailed("视频不存在");
            return;
        }
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : queryPath(activity, uri);
        java.io.File file = new java.io.File(path);
        AttVideo video = new AttVideo();
        video.setFile_path(path);
        video.setFileTitle(file.getName());
        video.setFileLength(file.length());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(video);
        callback.onLoaded(attachment);
    }

    /** The local file path behind a content address, or the address text when none is known. */
    private static String queryPath(android.app.Activity activity, android.net.Uri uri) {
        android.database.Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.toString();
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                return cursor.getString(index);
            }
            return uri.toString();
        } finally {
            cursor.close();
        }
    }
}
