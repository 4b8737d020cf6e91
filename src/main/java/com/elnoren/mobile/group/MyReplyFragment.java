package com.elnoren.mobile.group;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;

/**
 * The user's own replies: the reply-me list loaded from the user's replies instead.
 */
public class MyReplyFragment extends ReplyMeFragment {

    public static MyReplyFragment newInstance(Bundle args) {
        MyReplyFragment fragment = new MyReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitle() {
        return R.string.pcenter_myreply_title;
    }

    @Override
    protected String getListUrl(String puid) {
        return ApiUrls.getMyReplyUrl(puid);
    }
}
