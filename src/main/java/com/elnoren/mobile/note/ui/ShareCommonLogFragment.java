package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.ApiUrls;

/**
 * Work logs shared with the user, by title, between the arguments' startTime and endTime if given.
 */
public class ShareCommonLogFragment extends ShareNoteFragment {

    @Override
    protected String getListUrl() {
        return ApiUrls.getShareLogsUrl();
    }
}
