package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.util.StringUtils3;

/**
 * Forwards content to another app or chat through the system's share sheet.
 */
public class ForwardHelper {

    public static void forward(Context context, SourceData sourceData) {
        StringBuilder text = new StringBuilder();
        CloudDiskFile1 file = sourceData.getCloudDiskFile();
        if (file != null) {
            text.append(file.getName());
            if (!StringUtils3.isEmpty(file.getDownUrl())) {
                text.append('\n').append(file.getDownUrl());
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(intent, "转发"));
    }
}
