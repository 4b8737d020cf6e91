package com.elnoren.reader.util;

import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubViewModel;

/**
 * Syncing with the cloud is on while a user is signed in; a book syncs when it has an ssid.
 */
public class SyncUtil {

    public static boolean isSyncEnabled() {
        return !TextUtils.isEmpty(CReader.get().getUserPuid());
    }

    public static boolean canSync(EpubViewModel viewModel) {
        return isSyncEnabled() && viewModel.getState().getBook() != null && !TextUtils.isEmpty(viewModel.getState().getBook().getSsid());
    }
}
