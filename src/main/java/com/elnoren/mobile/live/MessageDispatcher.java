/*
 * Passes CXIMMessage objects from producer threads to one listener on the Handler's thread.
 * enqueue puts messages into a bounded queue. A single worker thread, started by start, takes them
 * one at a time and posts each to the Handler, so delivery keeps queue order. stop interrupts that
 * worker.
 */
package com.elnoren.mobile.live;

import android.os.Handler;

import com.ndk.cxim.CXIMMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageDispatcher {

    /**
     * Capacity is 500, so put blocks the caller while the queue is full.
     */
    final private BlockingQueue<CXIMMessage> messageQueue = new LinkedBlockingQueue<>(500);

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DispatchLoop dispatchLoop = new DispatchLoop();
    private Listener listener = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dispatcher, so
     * listener calls run on that thread.
     */
    private final Handler mainHandler = new Handler();

    public void enqueue(CXIMMessage message) throws InterruptedException {
        messageQueue.put(message);
    }

    public void start() {
        executor.execute(dispatchLoop);
    }

    public void stop() {
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private class DispatchLoop implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    final CXIMMessage message = messageQueue.take();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the posted task runs, not when the message
                            // was taken.
                            if (listener != null) {
                                listener.onMessage(message);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared, so the while test
                    // ends the loop after shutdownNow.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public interface Listener {
        void onMessage(CXIMMessage message);
    }
}
