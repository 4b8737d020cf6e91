/*
 * Sends a new group's name and folder to the group create endpoint when save is tapped. The form
 * is built on the UI thread, the request and JSON parsing run on a new thread, and the outcome
 * goes back through runOnUiThread: result 1 sets RESULT_OK and closes, anything else shows a
 * toast.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a group in the folder of the "folderid" extra.
 */
public class CreateNewGroupActivity extends BaseActivity {

    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_name_editor);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.menu_group_list_new_group);
        nameView = (EditText) findViewById(R.id.etName);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    private void create() {
        // Built before the thread starts so the EditText and intent are read on the UI thread.
        final Map<String, String> form = new HashMap<>();
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        // Surrounding spaces are trimmed from the name.
        form.put("name", nameView.getText().toString().trim());
        form.put("folderId", getIntent().getStringExtra("folderid"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                // Any exception, from the request or from a reply that is not a JSON object, is
                // turned into a null reply.
                try {
                    reply = new JSONObject(DataLoader.load(ApiUrls.GROUP_URL + "apis/group/create", form));
                } catch (Exception e) {
                    reply = null;
                }
                // A final copy so the UI runnable can read it.
                final JSONObject result = reply;
                // setResult, finish and the toast run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.optInt("result") == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A null reply shows the generic failure text; otherwise the server's
                            // "msg", which optString turns into "" when it is absent.
                            ToastUtil.showToast(CreateNewGroupActivity.this, result == null ? getString(R.string.course_editor_failed) : result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
