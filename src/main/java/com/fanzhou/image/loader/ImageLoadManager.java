package com.fanzhou.image.loader;

/**
 * Whether list images load now or wait until the list stops flinging.
 */
public class ImageLoadManager {

    private static final ImageLoadManager INSTANCE = new ImageLoadManager();
    private volatile boolean paused;

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
