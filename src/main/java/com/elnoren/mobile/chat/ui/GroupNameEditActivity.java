/*
 * Lets the user rename a chat group. onCreate builds, in code, an edit field prefilled from the
 * "imGroupName" extra and a save button. Save trims the text and asks the IM client's group
 * manager to rename the "imGroupId" group. Only on success does it return RESULT_OK with the new
 * name under "imGroupName" and finish.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Renames a chat group (extras "imGroupId", "imGroupName"); returns RESULT_OK with the new name.
 */
public class GroupNameEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String groupId = getIntent().getStringExtra("imGroupId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText nameEdit = new EditText(this);
        nameEdit.setId(R.id.etGroupName);
        nameEdit.setText(getIntent().getStringExtra("imGroupName"));
        Button saveButton = new Button(this);
        saveButton.setText(R.string.group_name_save);
        root.addView(nameEdit);
        root.addView(saveButton);
        setContentView(root);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // A blank or whitespace-only name is ignored without any message, and the screen
                // stays open.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                try {
                    // changeGroupName throws HyphenateException on failure. In that case no result
                    // is set, a failure toast shows and the user can try again.
                    EMClient.getInstance().groupManager().changeGroupName(groupId, name);
                    setResult(RESULT_OK, new Intent().putExtra("imGroupName", name));
                    finish();
                } catch (HyphenateException e) {
                    ToastUtil.showToast(GroupNameEditActivity.this, "操作失败！");
                }
            }
        });
    }
}
