package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * What a cloud file is (by its name's extension) and whose, and its conversions.
 */
public class CloudDiskHelper {

    // files the web preview page shows
    private static final List<String> WEB_PREVIEW = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");
    // files a class can be given with
    private static final List<String> CLASS_FILES = Arrays.asList("ppt", "pptx", "pdf");

    private static String ext(CloudDiskFile1 file) {
        return file == null ? "" : FileSizeFormatter.extension(file.getName());
    }

    public static boolean isImage(CloudDiskFile1 file) {
        return FileSizeFormatter.IMAGE.contains(ext(file));
    }

    public static boolean isVideo(CloudDiskFile1 file) {
        return FileSizeFormatter.VIDEO.contains(ext(file));
    }

    public static boolean isAudio(CloudDiskFile1 file) {
        return FileSizeFormatter.AUDIO.contains(ext(file));
    }

    public static boolean isWebPreviewFile(CloudDiskFile1 file) {
        return WEB_PREVIEW.contains(ext(file));
    }

    public static boolean supportsClass(CloudDiskFile1 file) {
        return CLASS_FILES.contains(ext(file));
    }

    public static int getFileIcon(Context context, CloudDiskFile1 file) {
        if (file != null && !file.isIsfile()) {
            return R.drawable.ic_cloud_folder;
        }
        return R.drawable.ic_cloud_file;
    }

    /**
     * The icon of a local file.
     */
    public static int getFileIconRes(Context context, File file) {
        return file.isDirectory() ? R.drawable.ic_cloud_folder : R.drawable.ic_cloud_file;
    }

    /**
     * The thumbnail scaled on the server to width x height at the given quality.
     */
    public static String getThumbnailUrl(String url, int width, int height, int quality) {
        return url + (url.contains("?") ? "&" : "?") + "rw=" + width + "&rh=" + height + "&_q=" + quality;
    }

    /**
     * A folder of the user's own disk, as opposed to one of a share.
     */
    public static boolean isOwnFolder(CloudDiskFile1 folder) {
        return folder.getShareInfo() == null;
    }

    /**
     * Whether the user may not write into this folder's share: an own folder or a share without
     * its writable part.
     */
    public static boolean isReadOnly(CloudDiskFile1 folder) {
        return folder.getShareInfo() == null || folder.getShareInfo().getRw() == null;
    }

    /**
     * A folder of a share that the user may write into.
     */
    public static boolean hasRwShare(CloudDiskFile1 folder) {
        return folder != null && !isReadOnly(folder);
    }

    /**
     * A folder the user shares or was shared.
     */
    public static boolean isSharedFolder(CloudDiskFile1 folder) {
        return folder != null && !folder.isIsfile() && folder.getShareInfo() != null;
    }

    /**
     * A file or folder that belongs to a share (a group's disk).
     */
    public static boolean isGroupFile(CloudDiskFile1 file) {
        return file.getShareInfo() != null;
    }

    public static YunPan toYunPan(CloudDiskFile1 file) {
        YunPan yunPan = new YunPan();
        yunPan.setId(StringUtils3.isEmpty(file.getResid()) ? file.getObjectId() : file.getResid());
        yunPan.setName(file.getName());
        yunPan.setObjectId(file.getObjectId());
        yunPan.setPuid(file.getPuid());
        return yunPan;
    }

    /**
     * The cloud entry for a local file the upload reply ({"result":true,"resid":..,"objectId":..})
     * describes, owned by the account.
     */
    public static CloudDiskFile1 toCloudDiskFile(File file, String json, Account account) {
        CloudDiskFile1 diskFile = new CloudDiskFile1();
        JSONObject reply;
        try {
            reply = new JSONObject(json);
        } catch (Exception e) {
            reply = new JSONObject();
        }
        diskFile.setName(file.getName());
        diskFile.setSize(String.valueOf(file.length()));
        diskFile.setIsfile(true);
        diskFile.setPuid(account.getPuid());
        diskFile.setResid(reply.optString("resid", null));
        diskFile.setObjectId(reply.optString("objectId", null));
        return diskFile;
    }

    /**
     * The cloud files in a JSON array (as a web page returns them), owned by the account when they
     * name no owner; null when the text is no such array.
     */
    public static java.util.ArrayList<CloudDiskFile1> parseCloudFiles(String json, Account account) {
        try {
            CloudDiskFile1[] files = JsonHelper.getGson().fromJson(json, CloudDiskFile1[].class);
            if (files == null) {
                return null;
            }
            java.util.ArrayList<CloudDiskFile1> list = new java.util.ArrayList<>(Arrays.asList(files));
            for (CloudDiskFile1 file : list) {
                if (file != null && StringUtils3.isEmpty(file.getPuid())) {
                    file.setPuid(account.getPuid());
                }
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The cloud file as a resource of the account, as ForwardResourceBuilder makes it. */
    public static com.elnoren.mobile.resource.Resource toResource(CloudDiskFile1 file, Account account) {
        return com.elnoren.mobile.forward.ForwardResourceBuilder.getInstance().fromCloudFile(file, account);
    }

    /** Cloud files as attachments (type 18). */
    public static java.util.List<com.elnoren.mobile.attachment.Attachment> toAttachments(java.util.ArrayList<CloudDiskFile1> files) {
        java.util.List<com.elnoren.mobile.attachment.Attachment> ret = new java.util.ArrayList<>();
        for (CloudDiskFile1 file : files) {
            com.elnoren.mobile.attachment.Attachment attachment = new com.elnoren.mobile.attachment.Attachment();
            attachment.setAttachmentType(18);
            attachment.setAtt_clouddisk(AttCloudDiskFile.from(file));
            ret.add(attachment);
        }
        return ret;
    }

    /** Local files picked in the file manager as attachments (type 18), owned by the account. */
    public static java.util.List<com.elnoren.mobile.attachment.Attachment> fromImportFiles(java.util.ArrayList<com.elnoren.bookshelf.imports.ImportFileInfo> infos) {
        java.util.ArrayList<CloudDiskFile1> files = new java.util.ArrayList<>();
        for (com.elnoren.bookshelf.imports.ImportFileInfo info : infos) {
            files.add(toCloudDiskFile(info, "{}", com.elnoren.study.account.AccountManager.getInstance().getAccount()));
        }
        return toAttachments(files);
    }
}
