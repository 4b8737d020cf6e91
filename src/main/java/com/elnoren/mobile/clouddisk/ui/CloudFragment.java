package com.elnoren.mobile.clouddisk.ui;

import android.support.v4.app.Fragment;

/**
 * The cloud disk's list page; CLOUD_TYPE tells which disk a screen works on, Category the kinds of
 * file its category lists show.
 */
public class CloudFragment extends Fragment {

    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD, TYPE_GROUP_CLOUD
    }

    public enum Category {
        image, audio, video, doc, other
    }
}
