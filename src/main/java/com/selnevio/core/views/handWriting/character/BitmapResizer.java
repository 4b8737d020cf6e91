package com.selnevio.core.views.handWriting.character;

import android.graphics.Bitmap;

/**
 * Scales pictures to a given size.
 */
public final class BitmapResizer {

    private BitmapResizer() {
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * A blank (transparent) picture of that size, e.g. the square of a typed space.
     */
    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }
}
