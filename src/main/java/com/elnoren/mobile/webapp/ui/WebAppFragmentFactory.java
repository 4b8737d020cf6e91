package com.elnoren.mobile.webapp.ui;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Makes the fragment that shows a web page inside another screen.
 */
public class WebAppFragmentFactory {

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        return WebAppViewerFragment.newInstance(params);
    }
}
