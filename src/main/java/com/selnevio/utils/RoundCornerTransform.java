/*
 * A Glide transformation that rounds corners by a radius fixed in pixels at construction. equals,
 * hashCode and the disk cache key all depend only on that radius, so Glide reuses cached results
 * per radius.
 */
package com.selnevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds a picture's corners by a radius given in dp.
 */
public class RoundCornerTransform extends BitmapTransformation {
    private final int radius;

    public RoundCornerTransform(Context context, int radiusDp) {
        // dp becomes pixels with the screen density, at least 1: 8 dp at density 2.0 gives 16 px,
        // and 0 dp gives 1.
        radius = Math.max(1, (int) (radiusDp * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The requested size is not used; only the corners of the given bitmap change.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ("RoundCornerTransform" + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Uses the same text as hashCode, so memory and disk caches key the same radius alike.
        messageDigest.update(("RoundCornerTransform" + radius).getBytes(Charset.forName("UTF-8")));
    }
}
