package com.elnoren.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work.
 */
public class ExecutorProvider {

    private static final Executor executor = Executors.newFixedThreadPool(3);

    public static Executor getExecutor() {
        return executor;
    }
}
