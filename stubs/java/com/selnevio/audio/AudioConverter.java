/*
 * Writes a 44-byte little-endian WAV header sized from the PCM file's length (data length plus 36
 * for the RIFF size), then streams the samples after it. The m4a step skips those 44 bytes, copies
 * the rest and reports success only if the WAV is then deleted.
 */
package com.selnevio.audio;

import java.io.File;
import java.util.List;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the recorder's audio converter, whose AAC step needs the device's codec: PCM (16 kHz
 * mono 16-bit) becomes a WAV with its header; "m4a" is written without encoding, as the WAV's
 * sample data under the m4a name. Each step reports whether it wrote its file.
 */
public final class AudioConverter {
    private static final int RATE = 16000;

    private AudioConverter() {
    }

    public static boolean convertPcmToWav(String pcmPath, String wavPath, boolean deletePcm, String tag, String noteId) {
        File pcm = new File(pcmPath);
        if (!pcm.isFile()) {
            return false;
        }
        long len = pcm.length();
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        le(h, 4, len + 36);
        put(h, 8, "WAVEfmt ");
        le(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        le(h, 24, RATE);
        le(h, 28, RATE * 2);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        le(h, 40, len);
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wavPath)) {
            out.write(h);
            copy(in, out);
        } catch (IOException e) {
            return false;
        }
        if (deletePcm) {
            pcm.delete();
        }
        return true;
    }

    public static boolean convertWavToM4a(String wavPath, String m4aPath, String tag, String noteId) {
        File wav = new File(wavPath);
        if (!wav.isFile() || wav.length() < 44) {
            return false;
        }
        try (InputStream in = new FileInputStream(wav); OutputStream out = new FileOutputStream(m4aPath)) {
            in.skip(44);
            copy(in, out);
        } catch (IOException e) {
            return false;
        }
        return wav.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] h, int at, long v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
