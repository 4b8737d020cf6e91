/*
 * Plain stand-in for the camera library (a device, not served here): what the camera view reports
 * when it fails.
 */
package com.elnoren.camera.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError(String exception);

    void singerOptartionToast();
}
