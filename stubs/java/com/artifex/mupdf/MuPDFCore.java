/*
 * Plain stand-in for the native PDF engine (not served here), under the name the app's code uses.
 * It reads a PDF's page count, title, page text and outline with the served PDFBox; it renders
 * nothing.
 */
package com.artifex.mupdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {

    /** One outline entry: depth, title and 0-based page. */
    public static class OutlineItem {
        public final int level;
        public final String title;
        public final int page;

        OutlineItem(int level, String title, int page) {
            this.level = level;
            this.title = title;
            this.page = page;
        }
    }

    private final PDDocument document;

    public MuPDFCore(String path) throws IOException {
        document = Loader.loadPDF(new File(path));
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    public String getTitle() {
        return document.getDocumentInformation().getTitle();
    }

    public synchronized String getPageText(int page) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(page + 1);
        stripper.setEndPage(page + 1);
        return stripper.getText(document);
    }

    public synchronized OutlineItem[] getOutline() throws IOException {
        List<OutlineItem> items = new ArrayList<>();
        if (document.getDocumentCatalog().getDocumentOutline() != null) {
            collect(document.getDocumentCatalog().getDocumentOutline(), 0, items);
        }
        return items.toArray(new OutlineItem[0]);
    }

    private void collect(PDOutlineNode node, int level, List<OutlineItem> items) throws IOException {
        for (PDOutlineItem item : node.children()) {
            PDPage page = item.findDestinationPage(document);
            items.add(new OutlineItem(level, item.getTitle(), page == null ? -1 : document.getPages().indexOf(page)));
            collect(item, level + 1, items);
        }
    }

    public synchronized void onDestroy() throws IOException {
        document.close();
    }
}
