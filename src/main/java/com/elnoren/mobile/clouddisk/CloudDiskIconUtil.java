package com.elnoren.mobile.clouddisk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.util.Locale;

/**
 * Icons of local files, and opening them with another app.
 */
public class CloudDiskIconUtil {

    public static int getIconRes(Context context, File file) {
        return file.isDirectory() ? R.drawable.ic_cloud_folder : R.drawable.ic_cloud_file;
    }

    public static int getIconResId(Context context, AttCloudDiskFile file) {
        return file.isIsfile() ? R.drawable.ic_cloud_file : R.drawable.ic_cloud_folder;
    }

    /**
     * Opens the file with an app that views its type (by extension); a toast when there is none.
     */
    public static void openFile(Context context, String path, String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(context, "没有可以打开此文件的应用");
        }
    }

    /** The attachment of a local file uploaded to the folder of the account's cloud disk. */
    public static AttCloudDiskFile toCloudFile(File file, String folder, com.elnoren.study.account.model.Account account) {
        return AttCloudDiskFile.from(CloudDiskHelper.toCloudDiskFile(file, "{}", account));
    }
}
