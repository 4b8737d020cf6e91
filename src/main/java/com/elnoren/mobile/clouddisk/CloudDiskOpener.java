/*
 * Prefers the file's local copy, opened by its extension through CloudDiskIconUtil, and otherwise
 * hands the download address to any app that views it.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.util.StringUtils3;

import java.io.File;
import java.util.List;

/**
 * Opens a cloud file of a list: its local copy when it has one, otherwise its download address.
 */
public class CloudDiskOpener {

    private static final CloudDiskOpener instance = new CloudDiskOpener();

    public static CloudDiskOpener getInstance() {
        return instance;
    }

    /**
     * Does nothing when the list is null or the index lies outside 0..size-1, for example index 3
     * of a three-item list. A file with neither an existing local copy nor a download address is
     * also ignored.
     */
    public void open(Context context, List<CloudDiskFile1> files, int index) {
        if (files == null || index < 0 || index >= files.size()) {
            return;
        }
        CloudDiskFile1 file = files.get(index);
        String localPath = file.getLocal_path();
        if (!StringUtils3.isEmpty(localPath) && new File(localPath).exists()) {
            CloudDiskIconUtil.openFile(context, localPath, FileSizeFormatter.extension(file.getName()));
        } else if (!StringUtils3.isEmpty(file.getDownUrl())) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getDownUrl())));
        }
    }
}
