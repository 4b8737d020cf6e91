package com.elnoren.library.util;

/**
 * Runs a task on the calling thread; what it throws is logged and goes no further.
 */
public class SafeRunner {

    public static void run(ThrowingRunnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
