/*
 * Plain stand-in for the camera library (a device, not served here): what the camera view hands
 * back.
 */
package com.elnoren.camera.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);

    void quit();

    void captureSuccess(List<Uri> uris);

    void editImage(Bitmap data);

    void onQuickCapture(Bitmap bitmap);
}
