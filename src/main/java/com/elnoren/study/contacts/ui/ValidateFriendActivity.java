/*
 * Shows the target uid, takes a message and posts both as a form to the add-friend address. start
 * opens the screen for a result. A reply with result 1 sets RESULT_OK and closes the screen.
 * Anything else, including a failed request or an unreadable reply, leaves the screen open with a
 * failure toast. The request runs on a new thread, and the outcome returns to the UI thread.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user of "uid" to become a friend, with a message; "addFriend" opens it ready to send.
 */
public class ValidateFriendActivity extends BaseActivity {

    private static final String ADD_FRIEND_URL = "http://learn.example/apis/contacts/addFriend";

    public static void start(Activity activity, int requestCode, String uid, boolean addFriend) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("addFriend", addFriend);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_friend);
        final String uid = getIntent().getStringExtra("uid");
        ((TextView) findViewById(R.id.tv_uid)).setText(getString(R.string.validate_friend_uid, uid));
        final EditText etMessage = (EditText) findViewById(R.id.et_message);
        // With "addFriend" set, the message box gets focus at once so the message can be typed
        // straight away.
        if (getIntent().getBooleanExtra("addFriend", false)) {
            etMessage.requestFocus();
        }
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            // The form is built on the UI thread before the thread starts, so the message box is
            // read there. Each tap sends a new request.
            final Map<String, String> form = new HashMap<>();
            form.put("uid", uid);
            form.put("message", etMessage.getText().toString());
            new Thread(() -> {
                boolean ok;
                try {
                    // optInt gives 0 for a missing result, which counts as a failure.
                    ok = new JSONObject(DataLoader.load(ADD_FRIEND_URL, form)).optInt("result") == 1;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean sent = ok;
                runOnUiThread(() -> {
                    if (sent) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(this, R.string.validate_friend_failed);
                    }
                });
            }).start();
        });
    }
}
