/*
 * Static helpers that map picked notes and cloud-disk files one-to-one into Resource objects
 * through ForwardResourceBuilder. A list of resources is serialised to JSON with JsonHelper.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardResourceBuilder;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns picked notes and cloud files into resources for a class, and resources into the JSON the
 * resource task takes.
 */
public class ResourceConverter {

    /**
     * Builds a new mutable list on each call, so a caller may add or remove extensions without
     * affecting what other callers get.
     */
    public static List<String> getCloudFileTypes() {
        return new ArrayList<>(Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt",
                "jpg", "png", "mp3", "mp4", "zip", "rar"));
    }

    public static List<Resource> fromNotes(Context context, List<Note> notes) {
        List<Resource> list = new ArrayList<>();
        // A null input yields an empty list rather than null; fromCloudFiles does the same.
        if (notes != null) {
            for (Note note : notes) {
                list.add(ForwardResourceBuilder.getInstance().fromNote(note, context));
            }
        }
        return list;
    }

    public static List<Resource> fromCloudFiles(List<CloudDiskFile1> files) {
        List<Resource> list = new ArrayList<>();
        if (files != null) {
            for (CloudDiskFile1 file : files) {
                // The current account is looked up again for every file and passed to the builder
                // with it.
                list.add(ForwardResourceBuilder.getInstance().fromCloudFile(file, AccountManager.getInstance().getAccount()));
            }
        }
        return list;
    }

    public static String toJson(List<Resource> resources) {
        return JsonHelper.getInstance().toJson(resources);
    }
}
