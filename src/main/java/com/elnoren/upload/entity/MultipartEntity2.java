/*
 * Writes the form through a wrapper stream that counts the bytes passing through and reports the
 * running total after every write.
 */
package com.elnoren.upload.entity;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart form that tells its listener how many bytes have been written so far.
 */
public class MultipartEntity2 extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long transferred);
    }

    private final ProgressListener listener;

    public MultipartEntity2(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            // A fresh count for each writeTo call, so writing the form again starts from zero.
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writing the whole slice straight through avoids FilterOutputStream's
                // byte-by-byte default. Its write(byte[]) also ends here, so bytes are counted
                // once.
                out.write(b, off, len);
                transferred += len;
                listener.onProgress(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.onProgress(transferred);
            }
        });
    }
}
