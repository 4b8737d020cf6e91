package com.elnoren.library.network;

import java.util.Locale;

/**
 * The language headers the app's requests carry.
 */
public class LanguageHeaders {

    /** The device's language, as an Accept-Language value. */
    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
