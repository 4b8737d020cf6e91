package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

/**
 * A notice that waits for approval, shown as a notice body.
 */
public class ApprovalBodyFragment extends NoticeBodyFragment {

    public static ApprovalBodyFragment newInstance(Bundle args) {
        ApprovalBodyFragment fragment = new ApprovalBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
