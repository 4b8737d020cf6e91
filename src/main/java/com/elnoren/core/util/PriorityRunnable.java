/*
 * Base for a runnable that carries a thread priority and a daemon flag, both fixed at
 * construction, for whatever runs it to apply; subclasses supply run().
 */
package com.elnoren.core.util;

/**
 * 带线程优先级的任务
 */
public abstract class PriorityRunnable implements Runnable {

    private final int priority;
    private final boolean daemon;

    public PriorityRunnable(int priority, boolean daemon) {
        this.priority = priority;
        this.daemon = daemon;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDaemon() {
        return daemon;
    }
}
