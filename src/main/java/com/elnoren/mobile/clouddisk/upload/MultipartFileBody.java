/*
 * Streams a file as an octet-stream request body in 8192-byte chunks. After each chunk it calls
 * the optional progress callback with the bytes sent so far, the file's length, and whether the
 * two match.
 */
package com.elnoren.mobile.clouddisk.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file part of a multipart upload that reports how much of it is sent.
 */
public class MultipartFileBody extends RequestBody {

    private final File file;
    private final UploadProgressCallback callback;

    public MultipartFileBody(File file, UploadProgressCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        // writeTo reads the same length again as its total, so the two agree as long as the file
        // does not change in between.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long written = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                sink.write(buffer, 0, n);
                written += n;
                if (callback != null) {
                    // Called once per chunk: a 20000-byte file reports 8192, then 16384, then
                    // 20000 with done true. An empty file never calls it.
                    callback.onProgress(written, total, written == total);
                }
            }
        }
    }
}
