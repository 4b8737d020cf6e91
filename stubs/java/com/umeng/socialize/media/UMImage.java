package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the share SDK (not served): a picture to share, from a resource.
 */
public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final int resId;
    private byte[] bytes;
    private String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    /** A picture given as its encoded bytes. */
    public UMImage(Context context, byte[] bytes) {
        this(context, 0);
        this.bytes = bytes;
    }

    /** A picture at an address. */
    public UMImage(Context context, String url) {
        this(context, 0);
        this.url = url;
    }
}
