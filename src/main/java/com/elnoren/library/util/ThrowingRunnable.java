package com.elnoren.library.util;

/**
 * A task for BackgroundExecutor that may throw.
 */
public interface ThrowingRunnable {
    void run() throws Throwable;
}
