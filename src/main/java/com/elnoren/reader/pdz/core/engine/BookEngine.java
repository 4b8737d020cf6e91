package com.elnoren.reader.pdz.core.engine;

import java.io.IOException;

/**
 * Reads one book file: its pages (numbered from 1), title and page text.
 */
public interface BookEngine {
    void open(String path) throws IOException;

    int getPageCount();

    String getTitle();

    String getPageText(int pageNo) throws IOException;
}
