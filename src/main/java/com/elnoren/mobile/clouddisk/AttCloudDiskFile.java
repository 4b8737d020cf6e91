package com.elnoren.mobile.clouddisk;

/**
 * A cloud disk file attached to a message: its name, size in bytes (as text) and whether it is a
 * file rather than a folder.
 */
public class AttCloudDiskFile {

    private String name;
    private String size;
    private boolean isfile = true;

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public boolean isIsfile() {
        return isfile;
    }
}
