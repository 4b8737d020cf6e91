/*
 * Shows a single name field and, on save, posts the trimmed name with the user's puid to the group
 * backend from a background thread. With no GroupId extra, the form goes to createFolder; with
 * one, it also carries id, bbsId and isFolder and goes to edit. The reply is parsed as JSON and
 * handled back on the UI thread. Result 1 finishes the screen with the changed bundle. Anything
 * else shows the server's msg, or a generic failure text when the call or the parse threw.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;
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
 * Names a new folder of groups, or renames the group or folder of the "groupId" extra. A saved
 * change returns RESULT_OK with "result" {changed: true}.
 */
public class GroupFolderEditorActivity extends BaseActivity {

    private GroupId groupId;
    private EditText nameView;

    public static Intent createIntent(Context context, GroupId groupId) {
        return new Intent(context, GroupFolderEditorActivity.class).putExtra("groupId", groupId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_name_editor);
        // A null extra means creating: the title switches to the new-folder text, and save later
        // leaves out the id fields.
        groupId = (GroupId) getIntent().getSerializableExtra("groupId");
        ((TextView) findViewById(R.id.tvTitle)).setText(groupId == null ? R.string.menu_group_list_new_folder : R.string.menu_group_list_edit);
        nameView = (EditText) findViewById(R.id.etName);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Built on the UI thread before the thread starts, so the worker only reads this map and
        // the url.
        final Map<String, String> form = new HashMap<>();
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        form.put("name", nameView.getText().toString().trim());
        if (groupId != null) {
            form.put("id", groupId.getId());
            form.put("bbsId", groupId.getBbsId());
            form.put("isFolder", String.valueOf(groupId.getIsFolder()));
        }
        final String url = ApiUrls.GROUP_URL + (groupId == null ? "apis/group/createFolder" : "apis/group/edit");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                // Any throw, whether from loading or from a reply that is not JSON, becomes a null
                // reply, which the UI step reports as the generic failure.
                try {
                    reply = new JSONObject(DataLoader.load(url, form));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // optInt gives 0 when result is missing or not a number, so such replies
                        // land in the error branch.
                        if (result != null && result.optInt("result") == 1) {
                            Bundle changed = new Bundle();
                            changed.putBoolean("changed", true);
                            setResult(RESULT_OK, new Intent().putExtra("result", changed));
                            finish();
                        } else {
                            ToastUtil.showToast(GroupFolderEditorActivity.this, result == null ? getString(R.string.course_editor_failed) : result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
