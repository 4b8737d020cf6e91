package com.elnoren.mobile.clouddisk.upload;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads a local file to the root of the user's cloud disk on a background thread; the observer
 * gets the result on the main thread, status 1 with the uploaded CloudDiskFile1 as data.
 */
public class CloudDiskUploader {

    private static final CloudDiskUploader instance = new CloudDiskUploader();

    public static CloudDiskUploader getInstance() {
        return instance;
    }

    public void upload(final Context context, final File file, final Observer observer) {
        final CloudDiskFile1 root = new CloudDiskFile1();
        root.setResid("");
        new Thread(() -> CloudFileSaver.getInstance().save(context, null, file, root, result -> {
            if (result != null && result.getStatus() == 1) {
                try {
                    String data = new JSONObject(result.getRawData()).getString("data");
                    result.setData(JsonHelper.getInstance().fromJson(data, CloudDiskFile1.class));
                } catch (Exception e) {
                    result.setStatus(0);
                }
            }
            observer.onChanged(result);
        })).start();
    }
}
