/*
 * Lists the office, PDF and text files under the external storage root by walking every folder it
 * can read, depth first, and skipping any name that starts with a dot. getInstance creates one
 * shared scanner on first use. Each getDocuments call starts an empty list, and the recursive scan
 * adds an ImportFileInfo for every matching path, so results are never cached between calls.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.Environment;

import com.elnoren.bookshelf.imports.ImportFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the documents (office files, PDF, text) on the device's storage, walking its folders.
 */
public class DocumentScanner {
    private static final List<String> DOCUMENTS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
    private static DocumentScanner instance;

    public static synchronized DocumentScanner getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentScanner();
        }
        return instance;
    }

    public List<ImportFileInfo> getDocuments() {
        List<ImportFileInfo> documents = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), documents);
        return documents;
    }

    private void scan(File dir, List<ImportFileInfo> documents) {
        File[] entries = dir.listFiles();
        // listFiles gives null for a folder that can't be read, so that folder is skipped without
        // error.
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.getName().startsWith(".")) {
                continue;
            }
            if (entry.isDirectory()) {
                scan(entry, documents);
            } else if (DOCUMENTS.contains(FileSizeFormatter.extension(entry.getName()))) {
                documents.add(new ImportFileInfo(entry.getAbsolutePath()));
            }
        }
    }
}
