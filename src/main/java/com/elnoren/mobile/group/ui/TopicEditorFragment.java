package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The topic editor hosted by TopicEditorActivity; it ends the host with a result.
 */
public class TopicEditorFragment extends Fragment {

    public static TopicEditorFragment newInstance(Bundle args) {
        TopicEditorFragment fragment = new TopicEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Sets the host's result and closes it. */
    public void finishWithResult(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }
}
