package com.elnoren.library.app.swipeback;

/**
 * Asked before a swipe closes a screen.
 */
public abstract class SwipeBackChecker {

    /**
     * @return true to keep the screen open for this swipe.
     */
    public boolean isSwipeBackDisabled() {
        return false;
    }

    /**
     * Told when a swipe closes the screen; true when the screen closed itself.
     */
    public boolean onSwipeBack() {
        return false;
    }
}
