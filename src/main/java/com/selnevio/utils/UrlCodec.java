/*
 * Percent-encodes text for use in URLs through URLEncoder with the UTF-8 charset, and turns the
 * checked encoding exception into an unchecked one.
 */
package com.selnevio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding of texts, as UTF-8.
 */
public final class UrlCodec {

    private UrlCodec() {
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
