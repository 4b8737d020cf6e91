/*
 * Reports whether a bookmark's page number was worked out or failed.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Bookmark;

public interface PageNumberCallback {
    void onPageNumberCalculated(Bookmark bookmark);

    void onPageNumberFailed(Bookmark bookmark);
}
