/*
 * Plain stand-in for the video transcoder library (an engine, not served here): it re-encodes
 * nothing, it copies the video to the output path on a worker thread and reports on the main thread.
 */
package com.elnoren.media.transcoder;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.media.transcoder.format.VideoFormatStrategy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoTranscoder {

    private static final VideoTranscoder instance = new VideoTranscoder();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static VideoTranscoder getInstance() {
        return instance;
    }

    public Future<Void> transcodeVideo(final String inPath, final String outPath, VideoFormatStrategy strategy,
                                       final Listener listener) throws IOException {
        if (!new File(inPath).exists()) {
            throw new IOException("no video at " + inPath);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        return executor.submit(() -> {
            try {
                Files.copy(new File(inPath).toPath(), new File(outPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                handler.post(() -> {
                    listener.onProgress(1.0);
                    listener.onCompleted();
                });
            } catch (IOException e) {
                handler.post(() -> listener.onFailed(e));
            }
            return null;
        });
    }

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
