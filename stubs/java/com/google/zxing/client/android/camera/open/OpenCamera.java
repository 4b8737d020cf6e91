/*
 * Plain stand-in for the camera-opening part of the scanner library, which is not served here,
 * under its own name: it holds the opened device camera.
 */
package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;

public class OpenCamera {

    private final Camera camera;

    public OpenCamera(Camera camera) {
        this.camera = camera;
    }

    /** The opened camera. */
    public Camera getCamera() {
        return camera;
    }
}
