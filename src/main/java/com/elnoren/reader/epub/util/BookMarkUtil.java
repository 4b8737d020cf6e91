/*
 * A single shared helper that finds which saved bookmark falls on a rendered page, and takes a
 * short preview of a page's text.
 */
package com.elnoren.reader.epub.util;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.PageInfo;

import java.util.List;

public class BookMarkUtil {

    private static final BookMarkUtil instance = new BookMarkUtil();

    public static BookMarkUtil get() {
        return instance;
    }

    /** The bookmark that lies on the page, or null. */
    public BookMarks findBookMarks(EpubPage page, List<BookMarks> list) {
        if (page == null || page.getPageInfo() == null || page.getPageInfo().bookmark == null || list == null) {
            return null;
        }
        PageInfo info = page.getPageInfo();
        for (BookMarks m : list) {
            // The first match in list order wins. A mark matches when it has the same file and its
            // offset is before endOffset, or exactly at the page start. For a page from 100 to
            // 250, marks at 100 and 180 match, while 99 and 250 do not.
            if (m.getFileId() == info.bookmark.fileId && m.getOffset() >= info.bookmark.offset
                    && (m.getOffset() < info.endOffset || m.getOffset() == info.bookmark.offset)) {
                return m;
            }
        }
        return null;
    }

    /** The page's first words, as the bookmark's text. */
    public String getContent(EpubPage page) {
        String text = page.getPageInfo().text;
        // Keeps at most 50 characters: a 30-character text comes back whole, and null text gives
        // an empty string.
        return text == null ? "" : text.substring(0, Math.min(50, text.length()));
    }
}
