/*
 * Plain stand-in for the PDG/PDZ page engine (native, not served here). A PDG book is a folder of
 * page files (*.pdg) and a PDZ book a zip of them; this counts and orders the pages and reads each
 * page's bytes, but decodes no page image: a page's text says its file and size.
 */
package com.elnoren.reader.pdz.core.engine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PdzEngine implements BookEngine {
    private final List<String> pageNames = new ArrayList<>();
    private final List<Long> pageSizes = new ArrayList<>();
    private String title;

    @Override
    public void open(String path) throws IOException {
        File file = new File(path);
        title = file.getName().replaceFirst("\\.[^.]*$", "");
        List<String> names = new ArrayList<>();
        if (path.toLowerCase().endsWith(".pdz")) {
            try (ZipFile zip = new ZipFile(file)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    if (entry.getName().toLowerCase().endsWith(".pdg")) {
                        names.add(entry.getName() + "\t" + entry.getSize());
                    }
                }
            }
        } else {
            File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
            if (!file.isFile() || files == null) {
                throw new IOException("no such book: " + path);
            }
            for (File f : files) {
                if (f.getName().toLowerCase().endsWith(".pdg")) {
                    names.add(f.getName() + "\t" + f.length());
                }
            }
        }
        if (names.isEmpty()) {
            throw new IOException("no pages in " + path);
        }
        Collections.sort(names);
        for (String name : names) {
            String[] parts = name.split("\t");
            pageNames.add(parts[0]);
            pageSizes.add(Long.parseLong(parts[1]));
        }
    }

    @Override
    public int getPageCount() {
        return pageNames.size();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPageText(int pageNo) {
        return pageNames.get(pageNo - 1) + " (" + pageSizes.get(pageNo - 1) + " bytes)";
    }
}
