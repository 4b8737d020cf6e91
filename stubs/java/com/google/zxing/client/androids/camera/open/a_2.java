/*
 * Plain stand-in for the camera-opening part of the scanner library, which is not served here,
 * under the name the app's code uses: it holds the opened device camera.
 */
package com.google.zxing.client.androids.camera.open;

import android.hardware.Camera;

public class a_2 {

    private final Camera camera;

    public a_2(Camera camera) {
        this.camera = camera;
    }

    /** The opened camera. */
    public Camera a() {
        return camera;
    }
}
