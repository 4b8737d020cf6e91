/*
 * Maps book file extensions to format constants and back.
 */
package com.elnoren.router.reader.bean;

/**
 * Book file formats, by extension (with its dot).
 */
public enum BookFormat {
    /**
     * Each constant stores its extension with the leading dot.
     */
    PDZ(".pdz"), PDG(".pdg"), PDF(".pdf"), EPUB(".epub"), TXT(".txt");

    private final String extension;

    BookFormat(String extension) {
        this.extension = extension;
    }

    /**
     * The match ignores case and needs the dot: ".PDF" gives PDF, while "pdf" or an unknown
     * extension gives null, which callers must handle.
     */
    public static BookFormat get(String extension) {
        for (BookFormat format : values()) {
            if (format.extension.equalsIgnoreCase(extension)) {
                return format;
            }
        }
        return null;
    }

    public boolean isPdz() {
        return this == PDZ;
    }

    public boolean isPdg() {
        return this == PDG;
    }

    public boolean isPdf() {
        return this == PDF;
    }

    public boolean isEpub() {
        return this == EPUB;
    }

    public boolean isTxt() {
        return this == TXT;
    }

    public boolean isPdzx() {
        return this == PDZ;
    }
}
