package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.ApiUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared posts found by keywords. The keywords the caller picked come in the "keywords" argument,
 * separated by spaces or commas.
 */
public class ShareDynamicSearchFragment extends ShareNoteFragment {

    @Override
    protected String getListUrl() {
        return ApiUrls.getShareDynamicsUrl();
    }

    public List<String> getKeywords() {
        String keywords = getArguments() == null ? null : getArguments().getString("keywords");
        if (keywords == null || keywords.trim().isEmpty()) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(keywords.trim().split("[\\s,]+")));
    }
}
