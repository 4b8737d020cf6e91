package com.elnoren.reader.epub.animation;

/**
 * Page turning: SLIDE (0, the default) is the pager, the others the page view.
 */
public enum PageMode {
    SLIDE, SIMULATION, COVER
}
