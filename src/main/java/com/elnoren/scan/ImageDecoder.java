/*
 * Gives two ways to read a code. startScan launches ScanActivity for a result, with the
 * ScanOptions in its extras. decode reads a code from a Bitmap already in memory: it copies every
 * pixel into an int array, wraps it as a luminance source, binarizes it, and runs ZXing's
 * MultiFormatReader limited to OrientationListener's formats.
 */
package com.elnoren.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes a code from a picture, and opens the scanner.
 */
public final class ImageDecoder {

    /**
     * No instances; the class only has static helpers.
     */
    private ImageDecoder() {
    }

    public static void startScan(Activity activity, int requestCode, ScanOptions options) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(ScanActivity.OPTIONS_KEY, options);
        // The result comes back to the calling activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when the bitmap holds no code.
     */
    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 1000×1000 image needs one million ints, about 4 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, OrientationListener.getDecodeFormats());
        // TRY_HARDER spends more time searching, which suits a single still image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            // MultiFormatReader reports a failed read as NotFoundException, which becomes null
            // here.
            return null;
        }
    }
}
