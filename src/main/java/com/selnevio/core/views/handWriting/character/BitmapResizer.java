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
}
