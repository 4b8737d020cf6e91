/*
 * Queues download tasks per instance and runs them on a shared pool of two threads; class-wide
 * maps of running tasks and of listeners are both keyed by the task's key. addTask records a task
 * and its listener. start moves each pending task into the running map unless that key is already
 * there, tells its listeners and hands the task to the pool. The task streams the HTTP body into
 * the file, posting progress to the main thread at most about every 200 ms. It then leaves the
 * running map and posts one final cancel, complete or error call.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files by URL into local paths on a background thread, one task per key. Listeners
 * hear each task's start, progress, end and errors on the main thread; a cancelled task stops
 * at its next read and leaves no file.
 */
public class FileDownloader {

    /**
     * At most two downloads transfer at once. Further tasks wait in the pool's queue while already
     * counted in the running map.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so listeners registered through one instance also hear tasks with the same key
     * started by another instance; guarded by its own monitor.
     */
    private static final Map<String, List<DownloadListener2>> listeners = new HashMap<>();
    private static final Map<String, Task> running = new HashMap<>();

    /**
     * Insertion-ordered, so start submits tasks in the order they were added. A second addTask
     * with the same key replaces the earlier task but keeps its place.
     */
    private final Map<String, Task> pending = new LinkedHashMap<>();

    public FileDownloader(Context context) {
    }

    public void addTask(String key, String url, String path, DownloadListener2 listener) {
        pending.put(key, new Task(key, url, path));
        if (listener != null) {
            synchronized (listeners) {
                List<DownloadListener2> list = listeners.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(key, list);
                }
                // A listener is stored once per key even when passed to several addTask calls, so
                // it hears each event only once.
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

    /**
     * Starts the added tasks; a key already downloading is not started twice.
     */
    public void start() {
        for (final Task task : pending.values()) {
            synchronized (running) {
                // A key that is already running is skipped, and its pending entry is still dropped
                // by the clear below. Its listener stays registered and hears the events of the
                // task that is running.
                if (running.containsKey(task.key)) {
                    continue;
                }
                running.put(task.key, task);
            }
            // start() runs on the main thread, so listeners hear these before any byte is written
            for (DownloadListener2 listener : listenersOf(task.key)) {
                listener.onStart(task.key);
                listener.onPrepare(task.key);
            }
            executor.execute(task);
        }
        pending.clear();
    }

    public void download(String key, String url, String path, DownloadListener2 listener) {
        addTask(key, url, path, listener);
        start();
    }

    public static boolean isDownloading(String key) {
        synchronized (running) {
            return running.containsKey(key);
        }
    }

    /**
     * Only sets the flag; the task sees it at its next loop check, after any read already waiting
     * on the network returns. A key that is not running is ignored.
     */
    public static void cancel(String key) {
        synchronized (running) {
            Task task = running.get(key);
            if (task != null) {
                task.cancelled = true;
            }
        }
    }

    public static void removeListener(String key, DownloadListener2 listener) {
        synchronized (listeners) {
            List<DownloadListener2> list = listeners.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private interface Call {
        void on(DownloadListener2 listener);
    }

    private static void notifyListeners(final String key, final Call call) {
        // Posting every call to the main looper keeps listener calls on the main thread in posting
        // order, so a task's final call comes after all of its progress calls.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 listener : listenersOf(key)) {
                    call.on(listener);
                }
            }
        });
    }

    private static List<DownloadListener2> listenersOf(String key) {
        synchronized (listeners) {
            List<DownloadListener2> current = listeners.get(key);
            // Returns a copy, so listeners can be removed while a caller loops over it and the
            // loop runs outside the lock.
            return current == null ? new ArrayList<DownloadListener2>() : new ArrayList<>(current);
        }
    }

    private static class Task implements Runnable {
        final String key;
        final String url;
        final String path;
        /**
         * volatile, so a flag set by cancel on another thread is seen by the download loop.
         */
        volatile boolean cancelled;

        Task(String key, String url, String path) {
            this.key = key;
            this.url = url;
            this.path = path;
        }

        @Override
        public void run() {
            File file = new File(path);
            Call end;
            try {
                download(file);
                // A cancelled download also leaves the loop normally, so the flag is checked here
                // to tell a cancel apart from a finished file. The partial file is then deleted.
                if (cancelled) {
                    file.delete();
                    end = l -> l.onCancel(key);
                } else {
                    end = l -> l.onComplete(key);
                }
            } catch (final Exception e) {
                // Any failure, such as a non-2xx status, a timeout or a write error, deletes the
                // partial file.
                file.delete();
                end = l -> l.onError(key, e);
            } finally {
                // The task leaves the running map before listeners are told of the end. A listener
                // reacting to it therefore already sees isDownloading as false and can start the
                // same key again.
                synchronized (running) {
                    running.remove(key);
                }
            }
            notifyListeners(key, end);
        }

        private void download(File file) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                // Any status outside 200–299 is an error; for example, 404 divided by 100 gives 4,
                // and the task ends with "HTTP 404".
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // -1 when the server sends no length, so the loaded == total check below never
                // matches.
                final long total = conn.getContentLengthLong();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    // Missing parent directories are created first, so that FileOutputStream can
                    // create the file in them.
                    dir.mkdirs();
                }
                long startTime = SystemClock.elapsedRealtime();
                long lastReport = 0;
                long loaded = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        loaded += n;
                        long now = SystemClock.elapsedRealtime();
                        // A report goes out when 200 ms have passed since the last one, or on the
                        // chunk that reaches a known total, so the last report then shows the full
                        // size. lastReport starts at 0, so the first chunk reports.
                        if (now - lastReport >= 200 || loaded == total) {
                            lastReport = now;
                            final long done = loaded;
                            // With an unknown length, the size reported is the bytes so far, so
                            // each report reads as complete.
                            final long size = total > 0 ? total : loaded;
                            // Average bytes per second since the start; for example, 500000 bytes
                            // after 2000 ms gives 250000. max(1, …) avoids dividing by zero when a
                            // chunk arrives in the first millisecond.
                            final long speed = done * 1000 / Math.max(1, now - startTime);
                            notifyListeners(key, l -> l.onProgress(key, done, size, speed));
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
        }
    }
}
