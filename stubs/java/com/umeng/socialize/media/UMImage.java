package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the share SDK (not served): a picture to share, from a resource.
 */
public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
