/*
 * Turns the picked images into local paths, hands them to NoteImageUtils.uploadImages, and on
 * success joins the returned URLs with ';' before passing them to the caller's callback. An upload
 * error is only shown as a toast, so the callback is not called.
 */
package com.elnoren.mobile.group.upload;

import android.content.Context;

import com.elnoren.mobile.util.NoteImageUtils;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a topic's local images and hands back their URLs joined by ';'.
 */
public class ImageUploader {

    public interface UploadCallback {
        void onUploaded(String fileUrl);
    }

    private final Context context;

    private ImageUploader(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new uploader bound to the given context; instances share nothing.
     */
    public static ImageUploader getInstance(Context context) {
        return new ImageUploader(context);
    }

    public void upload(List<ImageItem> files, final UploadCallback callback) {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : files) {
            paths.add(item.getImagePath());
        }
        NoteImageUtils.uploadImages(context, paths, new NoteImageUtils.UploadCallback() {
            @Override
            public void onSuccess(List<String> imageUrls) {
                StringBuilder sb = new StringBuilder();
                for (String url : imageUrls) {
                    // The separator goes only between URLs: for "a" and "b" the result is "a;b",
                    // and an empty URL list gives an empty string.
                    if (sb.length() > 0) {
                        sb.append(';');
                    }
                    sb.append(url);
                }
                callback.onUploaded(sb.toString());
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(context, error);
            }
        });
    }
}
