package com.elnoren.scan;

/**
 * Told when the camera zoom changes.
 */
public interface ZoomListener {
    void onZoomChanged(int zoom, int max);
}
