/*
 * Starts the app's web viewer with the title, the url and toolbar type 2 packed into viewer params
 * under webViewerParams.
 */
package com.elnoren.mobile.study.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a web page in the app's viewer, with a plain toolbar carrying the title.
 */
public class WebPageLauncher {

    public static void open(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Android only starts an activity from a non-Activity context, such as a service or the
        // application, when FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
