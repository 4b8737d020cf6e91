package com.elnoren.mobile.app;

/**
 * A fragment that handles the back key of its screen itself.
 */
public interface BackHandleFragment {

    boolean canGoBack();

    void onBackPressed();
}
