/*
 * Shows the title and message extras that PushIntentFactory puts into the Intent in two text
 * views; a missing extra shows as empty text.
 */
package com.elnoren.mobile.push;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Shows the title and text of a push notification.
 */
public class PushNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the views below can be found.
        setContentView(R.layout.activity_push_notification);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("message"));
    }
}
