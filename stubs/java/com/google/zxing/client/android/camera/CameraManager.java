/*
 * Plain stand-in for the camera manager of the scanner library, which is not served here, under
 * its own name: it opens and releases the device camera and runs its preview.
 */
package com.google.zxing.client.android.camera;

import android.hardware.Camera;

import com.google.zxing.client.android.camera.open.OpenCamera;

public class CameraManager {

    private OpenCamera camera;

    /** Opens the camera and starts the preview, handing frames to the callback. */
    public synchronized void open(Camera.PreviewCallback callback) {
        if (camera == null) {
            Camera device = Camera.open();
            if (device == null) {
                return;
            }
            camera = new OpenCamera(device);
        }
        camera.getCamera().setPreviewCallback(callback);
        camera.getCamera().startPreview();
    }

    public synchronized void close() {
        if (camera != null) {
            camera.getCamera().setPreviewCallback(null);
            camera.getCamera().stopPreview();
            camera.getCamera().release();
            camera = null;
        }
    }

    /** The open camera, or null. */
    public synchronized OpenCamera getOpenCamera() {
        return camera;
    }
}
