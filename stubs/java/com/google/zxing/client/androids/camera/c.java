/*
 * Plain stand-in for the camera manager of the scanner library, which is not served here, under
 * the name the app's code uses: it opens and releases the device camera and runs its preview.
 */
package com.google.zxing.client.androids.camera;

import android.hardware.Camera;

import com.google.zxing.client.androids.camera.open.a_2;

public class c {

    private a_2 camera;

    /** Opens the camera and starts the preview, handing frames to the callback. */
    public synchronized void open(Camera.PreviewCallback callback) {
        if (camera == null) {
            Camera device = Camera.open();
            if (device == null) {
                return;
            }
            camera = new a_2(device);
        }
        camera.a().setPreviewCallback(callback);
        camera.a().startPreview();
    }

    public synchronized void close() {
        if (camera != null) {
            camera.a().setPreviewCallback(null);
            camera.a().stopPreview();
            camera.a().release();
            camera = null;
        }
    }

    /** The open camera, or null. */
    public synchronized a_2 i() {
        return camera;
    }
}
