package com.elnoren.bookshelf.imports;

import java.io.File;

/**
 * A local file picked for import or upload, with its upload state: 0 pending, 1 uploaded,
 * 2 failed; and its kind (0 a media file).
 */
public class ImportFileInfo extends File {

    private int upload;
    private int type;

    public ImportFileInfo(String path) {
        super(path);
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setType(int type) {
        this.type = type;
    }
}
