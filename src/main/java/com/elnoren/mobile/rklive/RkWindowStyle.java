package com.elnoren.mobile.rklive;

/**
 * How a live screen lays out its video and document: NORMAL in portrait, the document full size
 * in LARGE (landscape).
 */
enum RkWindowStyle {
    NORMAL,
    LARGE
}
