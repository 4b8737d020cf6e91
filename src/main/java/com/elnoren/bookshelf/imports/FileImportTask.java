package com.elnoren.bookshelf.imports;

/**
 * A running import of files from the device.
 */
public class FileImportTask {
}
