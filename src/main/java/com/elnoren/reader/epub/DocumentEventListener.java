/*
 * Receives a raw engine event as its type code and data string.
 */
package com.elnoren.reader.epub;

public interface DocumentEventListener {
    void onEvent(int what, String obj);
}
