/*
 * Reads the report details from the "args" bundle and closes at once without it. On submit it
 * copies five named values into a form, adds the typed reason, sends the request through
 * BackgroundExecutor, and shows success or failure back on the UI thread.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports a piece of content (the "args" bundle names its type, id and content) with the user's
 * reason.
 */
public class GroupReportActivity extends BaseActivity {

    /**
     * Endpoint every report is sent to.
     */
    private static final String REPORT_URL = "http://group.api.example/api/report";

    private Bundle args;
    private EditText reasonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_report);
        args = getIntent().getBundleExtra("args");
        if (args == null) {
            finish();
            // The return keeps a screen that is closing from looking up views or setting
            // listeners.
            return;
        }
        reasonEdit = findViewById(R.id.et_reason);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        final Map<String, String> form = new HashMap<>();
        for (String key : new String[]{"uid", "puid", "type", "sourceIdstr", "sourceContent"}) {
            String value = args.getString(key);
            // Missing keys are sent as empty strings rather than left out.
            form.put(key, value == null ? "" : value);
        }
        // The reason is sent as typed, untrimmed and possibly empty.
        form.put("reason", reasonEdit.getText().toString());
        BackgroundExecutor.execute(() -> {
            String reply = com.fanzhou.loader.support.DataLoader.load(REPORT_URL, form);
            // Success only when the reply's "result" is 1; optInt gives 0 when it is absent.
            final boolean ok = new JSONObject(reply).optInt("result") == 1;
            runOnUiThread(() -> {
                ToastUtil.showToast(this, ok ? "举报成功" : "举报失败");
                // On failure the screen stays open so the report can be sent again.
                if (ok) {
                    finish();
                }
            });
        });
    }
}
