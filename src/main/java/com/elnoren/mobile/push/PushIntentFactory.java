/*
 * Turns a message profile into the Intent a push notification opens, choosing between the web
 * viewer and PushNotificationActivity.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class PushIntentFactory {

    /**
     * A message with a link opens the page; one without shows its text.
     */
    public static Intent createIntent(Context context, MessageProfile profile) {
        // A null or empty URL falls through to the text screen; the title is passed on either way.
        if (!TextUtils.isEmpty(profile.getUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setTitle(profile.getTitle());
            params.setUrl(profile.getUrl());
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            return intent;
        }
        Intent intent = new Intent(context, PushNotificationActivity.class);
        // The keys "title" and "message" are the ones PushNotificationActivity reads back.
        intent.putExtra("title", profile.getTitle());
        intent.putExtra("message", profile.getContent());
        return intent;
    }
}
