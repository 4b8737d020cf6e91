/*
 * Builds the user-card web address from ApiUrls.HOME_URL and the user id, wraps it in
 * WebViewerParams, and starts WebAppViewerActivity with it under the "webViewerParams" extra.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a user's card (the user's page on the web).
 */
public class UserCardLauncher {

    public static void openUserCard(Context context, String userId) {
        WebViewerParams params = new WebViewerParams();
        // The id is joined as plain text, so a null userId ends the address with "uid=null".
        params.setUrl(ApiUrls.HOME_URL + "apis/user/card?uid=" + userId);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
