package com.elnoren.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;

/**
 * The code formats the scanner decodes: QR and the book/product bar codes.
 */
public final class OrientationListener {

    private OrientationListener() {
    }

    public static Collection<BarcodeFormat> getDecodeFormats() {
        return Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.ITF, BarcodeFormat.DATA_MATRIX);
    }
}
