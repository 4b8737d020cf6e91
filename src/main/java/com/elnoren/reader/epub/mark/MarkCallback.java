/*
 * Notified by MarkManager when a page mark begins and when it is ended.
 */
package com.elnoren.reader.epub.mark;

public interface MarkCallback {
    void onMarkStart();

    void onMarkEnd();
}
