/*
 * Plain stand-in for the maker's video transcoder (not served; it drives the device's codecs,
 * which are not here): it re-encodes nothing. transcode copies the source file to the output in
 * chunks on a background thread, reporting progress, then completion (or the failure, or the
 * cancel) on the main thread; transcodeVideo refuses a missing source at once and copies it whole.
 */
package com.elnoren.media.transcoder;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.media.transcoder.format.VideoFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoTranscoder {

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    public interface TranscodeListener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception e);
    }

    private static final VideoTranscoder instance = new VideoTranscoder();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static VideoTranscoder getInstance() {
        return instance;
    }

    public Future<Void> transcode(final String inPath, final String outPath, VideoFormatStrategy strategy,
                                  final TranscodeListener listener) throws IOException {
        final File in = new File(inPath);
        return executor.submit(() -> {
            try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(outPath)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = input.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        mainHandler.post(listener::onCanceled);
                        return null;
                    }
                    output.write(buffer, 0, n);
                    done += n;
                    final double progress = (double) done / Math.max(1, in.length());
                    mainHandler.post(() -> listener.onProgress(progress));
                }
            } catch (IOException e) {
                mainHandler.post(() -> listener.onFailed(e));
                return null;
            }
            mainHandler.post(listener::onCompleted);
            return null;
        });
    }

    public Future<Void> transcodeVideo(final String inPath, final String outPath, VideoFormatStrategy strategy,
                                       final Listener listener) throws IOException {
        if (!new File(inPath).exists()) {
            throw new IOException("no video at " + inPath);
        }
        return executor.submit(() -> {
            try {
                java.nio.file.Files.copy(new File(inPath).toPath(), new File(outPath).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                mainHandler.post(() -> {
                    listener.onProgress(1.0);
                    listener.onCompleted();
                });
            } catch (IOException e) {
                mainHandler.post(() -> listener.onFailed(e));
            }
            return null;
        });
    }
}
