/*
 * Collects a title and content from two text fields and posts them, with the courseId extra of the
 * starting intent, as a form to the work-create API. The request runs on a new thread. The reply
 * is parsed as JSON there, then handled on the UI thread: a result of 1 closes the screen with
 * RESULT_OK, and anything else shows a toast and leaves the screen open.
 */
package com.elnoren.mobile.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a mission (homework) for the course or group of the "courseId" extra and publishes it.
 */
public class CourseEditorActivity extends BaseActivity {

    private EditText titleView;
    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_editor);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.attach_missions);
        titleView = (EditText) findViewById(R.id.etTitle);
        contentView = (EditText) findViewById(R.id.etContent);
        findViewById(R.id.btnPublish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * The form is filled on the UI thread before the thread starts, so the background work never
     * touches the views.
     */
    private void publish() {
        final Map<String, String> form = new HashMap<>();
        form.put("courseId", getIntent().getStringExtra("courseId"));
        form.put("title", titleView.getText().toString());
        form.put("content", contentView.getText().toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                // A network error and a reply that is not JSON both leave reply null.
                try {
                    reply = new JSONObject(DataLoader.load(ApiUrls.MOBILE_LEARN_URL + "apis/work/create", form));
                } catch (Exception e) {
                    reply = null;
                }
                // Copied into a final local so the UI-thread runnable can capture it.
                final JSONObject result = reply;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing reply shows the generic failure string. A reply whose result
                        // is not 1 shows its msg, which optString gives as an empty string when
                        // the key is absent.
                        if (result != null && result.optInt("result") == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(CourseEditorActivity.this, result == null ? getString(R.string.course_editor_failed) : result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
