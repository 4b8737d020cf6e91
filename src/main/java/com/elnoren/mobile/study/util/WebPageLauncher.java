/*
 * Packs the title and url into viewer params and starts the web viewer activity with them under
 * webViewerParams.
 */
package com.elnoren.mobile.study.util;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a web page in the app's web viewer.
 */
public class WebPageLauncher {

    public static void open(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // No new-task flag is added, so context should be an Activity; Android refuses to start an
        // activity from other contexts without that flag.
        context.startActivity(intent);
    }
}
