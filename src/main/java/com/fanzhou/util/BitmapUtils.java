/*
 * Scaling builds a new bitmap through a Matrix and recycles the source whenever the result is a
 * different bitmap. Callers of scaleByHeight, scaleByWidth and the two scaleTo wrappers therefore
 * give up the bitmap they pass in.
 */
package com.fanzhou.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales bitmaps, keeping their aspect ratio.
 */
public class BitmapUtils {

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        return scaleByHeight(bitmap, height, 0);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return scaleByWidth(bitmap, width, 0);
    }

    /**
     * To the given height, then turned by rotation degrees.
     */
    public static Bitmap scaleByHeight(Bitmap bitmap, int height, int rotation) {
        // The cast applies to height before the division, so 150 / 200 gives 0.75 instead of
        // integer 0. The same factor is applied to the width.
        return scale(bitmap, (float) height / bitmap.getHeight(), rotation);
    }

    /**
     * To the given width, then turned by rotation degrees.
     */
    public static Bitmap scaleByWidth(Bitmap bitmap, int width, int rotation) {
        return scale(bitmap, (float) width / bitmap.getWidth(), rotation);
    }

    private static Bitmap scale(Bitmap bitmap, float factor, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        matrix.postRotate(rotation);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, for example at factor 1 with no rotation;
        // recycling it in that case would return a dead bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
