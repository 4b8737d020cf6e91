package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

/**
 * Posted on the event bus when the cloud disk's contents changed (a file deleted, moved, renamed).
 */
public class CloudDiskChangedEvent {

    private CloudDiskFile1 file;

    public CloudDiskFile1 getFile() {
        return file;
    }

    public void setFile(CloudDiskFile1 file) {
        this.file = file;
    }
}
