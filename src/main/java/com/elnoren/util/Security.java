package com.elnoren.util;

import java.util.Arrays;

/**
 * Opens the path server's reply data. The server's scheme is not known here, so the data is taken
 * as sent: the first len bytes.
 */
public class Security {

    public byte[] DecodeData(byte[] data, int len) {
        if (data == null || len < 0 || len > data.length) {
            return null;
        }
        return Arrays.copyOf(data, len);
    }
}
