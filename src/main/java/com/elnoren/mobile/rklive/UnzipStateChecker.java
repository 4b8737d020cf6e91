package com.elnoren.mobile.rklive;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The chapters (by tag) whose zip RkDownloadService is unpacking right now.
 */
class UnzipStateChecker {

    private static final Set<String> unzipping = Collections.synchronizedSet(new HashSet<String>());

    static boolean isUnzipping(String tag) {
        return unzipping.contains(tag);
    }

    static void setUnzipping(String tag, boolean running) {
        if (running) {
            unzipping.add(tag);
        } else {
            unzipping.remove(tag);
        }
    }
}
