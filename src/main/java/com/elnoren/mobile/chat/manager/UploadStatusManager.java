package com.elnoren.mobile.chat.manager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which items (by id) are being uploaded right now.
 */
public class UploadStatusManager {

    private static final UploadStatusManager instance = new UploadStatusManager();
    private final Set<String> uploading = Collections.synchronizedSet(new HashSet<String>());

    public static UploadStatusManager getInstance() {
        return instance;
    }

    public void onUploadStart(String id) {
        uploading.add(id);
    }

    public void onUploadFinish(String id) {
        uploading.remove(id);
    }

    public void onUploadFail(String id) {
        uploading.remove(id);
    }
}
