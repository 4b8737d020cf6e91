/*
 * Callback that receives the reader settings after a change.
 */
package com.elnoren.reader.epub;

public interface SettingsListener {
    void onSettingsChanged(ReaderSettings settings);
}
