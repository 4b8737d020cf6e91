package com.elnoren.mobile.widget.media.render;

import android.support.annotation.NonNull;

/**
 * Hears a render view's surface come, change size and go.
 */
public interface VideoSurfaceCallback {

    void onSurfaceCreated(@NonNull VideoSurface holder, int width, int height);

    void onSurfaceChanged(@NonNull VideoSurface holder, int format, int width, int height);

    void onSurfaceDestroyed(@NonNull VideoSurface holder);
}
