/*
 * Shows one name field and, on save, posts a folder form to the resource backend on a background
 * thread. Depending on the "operation" extra, the form either creates a subfolder under the
 * intent's "folder" or renames that folder. The reply is handled back on the UI thread: a reply
 * with result 1 and a data object is parsed into a Resource and returned, and anything else shows
 * a toast and allows another try. The saving flag is the state shared between the click handler
 * and that reply handling.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a folder in the "folder" of a group, or renames that folder; the saved folder comes back
 * as "resourceFolder".
 */
public class ResourceFolderCreatorActivity extends BaseActivity {

    /**
     * CREATE makes a new folder inside the given folder, while EDIT renames the given folder
     * itself, so both need the "folder" extra.
     */
    public enum OperationType {
        CREATE, EDIT
    }

    private OperationType operation;
    private Group group;
    private Resource folder;
    private EditText nameView;
    /**
     * Set by the first save tap and cleared only by a failed reply, so taps while a request is in
     * flight are ignored; a successful reply finishes the screen with it still set.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_name_editor);
        // Without this extra, operation is null: the checks below then use the edit title,
        // endpoint and folderId, but skip the name prefill.
        operation = (OperationType) getIntent().getSerializableExtra("operation");
        group = getIntent().getParcelableExtra("group");
        folder = getIntent().getParcelableExtra("folder");
        ((TextView) findViewById(R.id.tvTitle)).setText(operation == OperationType.CREATE ? R.string.menu_group_list_new_folder : R.string.menu_group_list_edit);
        nameView = (EditText) findViewById(R.id.etName);
        if (operation == OperationType.EDIT) {
            nameView.setText(ResourceUtils.getFolderInfo(folder).getFolderName());
        }
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The trimmed name is sent even when empty; the backend's reply decides whether it is
     * accepted.
     */
    private void save() {
        if (saving) {
            return;
        }
        saving = true;
        final Map<String, String> form = new HashMap<>();
        form.put("ownertype", "1");
        form.put("ownerId", group.getId());
        form.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
        form.put("folderName", nameView.getText().toString().trim());
        if (operation == OperationType.CREATE) {
            // On create, the given folder is the parent, and its cfid goes as pcfid; on edit, the
            // folder's own id names the one to rename.
            form.put("pcfid", String.valueOf(ResourceUtils.getFolderInfo(folder).getCfid()));
        } else {
            form.put("folderId", folder.getId());
        }
        final String url = ApiUrls.RESOURCE_URL + (operation == OperationType.CREATE ? "apis/folder/create" : "apis/folder/edit");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    // A network error, a null body or non-JSON text all land here and become a
                    // null reply, which the UI step reports with the generic failure text.
                    reply = new JSONObject(DataLoader.load(url, form));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result 1 without a data object still counts as a failure; optString then
                        // yields an empty message if the reply has no "msg".
                        if (result != null && result.optInt("result") == 1 && result.optJSONObject("data") != null) {
                            Resource saved = JsonHelper.getGson().fromJson(result.optJSONObject("data").toString(), Resource.class);
                            setResult(RESULT_OK, new Intent().putExtra("resourceFolder", saved));
                            finish();
                        } else {
                            // Cleared only on failure so the user can correct the name and save
                            // again.
                            saving = false;
                            ToastUtil.showToast(ResourceFolderCreatorActivity.this, result == null ? getString(R.string.course_editor_failed) : result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
