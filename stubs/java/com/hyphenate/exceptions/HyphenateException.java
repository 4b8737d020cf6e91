// Part of the plain stand-in for the Hyphenate IM SDK (not served here): a refused IM call.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
