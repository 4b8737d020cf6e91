/*
 * Wraps a MuPDFCore behind BookEngine. open must be called before any other method, because each
 * of them reads the core that open creates.
 */
package com.elnoren.reader.pdz.core.engine;

import com.artifex.mupdf.MuPDFCore;

import java.io.IOException;

/**
 * PDF books through MuPDFCore.
 */
public class MuPdfEngine implements BookEngine {
    private MuPDFCore core;

    @Override
    public void open(String path) throws IOException {
        core = new MuPDFCore(path);
    }

    public MuPDFCore getCore() {
        return core;
    }

    @Override
    public int getPageCount() {
        return core.countPages();
    }

    @Override
    public String getTitle() {
        return core.getTitle();
    }

    @Override
    public String getPageText(int pageNo) throws IOException {
        // Book pages count from 1 and the core's pages from 0, so page 1 asks the core for page 0.
        return core.getPageText(pageNo - 1);
    }
}
