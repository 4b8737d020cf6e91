package com.fanzhou.common;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

/**
 * An image file as Base64 text for a form field; empty when the file can't be read.
 */
public class ImageEncoder {

    public static String toImageData(Context context, String path) {
        try {
            byte[] bytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(path));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
