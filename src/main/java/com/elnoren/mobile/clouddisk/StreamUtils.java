package com.elnoren.mobile.clouddisk;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class StreamUtils {

    /**
     * The CRC32 of the rest of the stream, as lower-case hex.
     */
    public static String computeCrc(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            crc.update(buffer, 0, n);
        }
        return Long.toHexString(crc.getValue());
    }
}
