package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that handle back themselves before their screen does.
 */
public class BaseFragment extends Fragment {

    public boolean canGoBack() {
        return false;
    }

    public void onBackPressed() {
    }
}
