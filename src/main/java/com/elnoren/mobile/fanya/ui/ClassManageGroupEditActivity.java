/*
 * Edits one text field and saves it as a group name through a background post, then returns the
 * server's copy of the group. Whether it renames or creates depends on whether "group" is present,
 * which also sets the title, the starting text and whether a group id is sent. "mode" is used only
 * to require a group when it is 1.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Names a group of a class: mode 1 renames "group", mode 2 makes a new one. The saved group goes
 * back as "group" ({"result":1,"data":{"groupId":..,"groupName":..}}).
 */
public class ClassManageGroupEditActivity extends BaseActivity {

    private Clazz clazz;
    private Course course;
    private ClassManageGroup group;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        clazz = args == null ? null : (Clazz) args.getParcelable("class");
        course = args == null ? null : (Course) args.getParcelable("course");
        group = args == null ? null : (ClassManageGroup) args.getParcelable("group");
        // args is only used after clazz was read from it, so a missing bundle closes the screen
        // instead of failing here.
        if (clazz == null || course == null || (args.getInt("mode") == 1 && group == null)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_class_edit_name);
        ((TextView) findViewById(R.id.tvTitle)).setText(group == null ? "新建分组" : "重命名分组");
        nameEdit = findViewById(R.id.tvClassName);
        // A new group starts with an empty field, and a rename starts with the current name.
        nameEdit.setText(group == null ? "" : group.getGroupName());
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        Button okButton = findViewById(R.id.btnRight);
        okButton.setText(R.string.oprate_ok);
        okButton.setVisibility(android.view.View.VISIBLE);
        // The name is trimmed before saving, so a name of only spaces counts as empty.
        okButton.setOnClickListener(v -> save(nameEdit.getText().toString().trim()));
    }

    private void save(final String name) {
        // An empty name is ignored with no message, and the screen stays open.
        if (StringUtils3.isEmpty(name)) {
            return;
        }
        final Map<String, String> form = new HashMap<>();
        form.put("courseId", course.id);
        form.put("classId", clazz.id);
        form.put("groupName", name);
        if (group != null) {
            // The group id is sent only for a rename; a new group is posted without it.
            form.put("clsInnerGroupId", group.getGroupId() + "");
        }
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                final JSONObject json = new JSONObject(DataLoader.load(FanyaApiUrls.getSaveGroupUrl(), form));
                runOnUiThread(() -> {
                    // On failure the server's "msg" is shown and the editor stays open, so the
                    // user can try again.
                    if (json.optInt("result") != 1) {
                        ToastUtil.showToast(ClassManageGroupEditActivity.this, json.optString("msg"));
                        return;
                    }
                    // The "data" object is parsed into a group holding its id and name, and
                    // returned under "group" with RESULT_OK.
                    ClassManageGroup saved = JsonHelper.getInstance().fromJson(json.optString("data"), ClassManageGroup.class);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("group", saved));
                    finish();
                });
            }
        });
    }

    /**
     * The bundle needs "class" and "course", plus "group" when "mode" is 1.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageGroupEditActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }
}
