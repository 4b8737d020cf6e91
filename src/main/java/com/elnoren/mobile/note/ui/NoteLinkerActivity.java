/*
 * Builds a small form in code asking for a link address and title. The address must pass
 * StringUtils3.isUrl; when it does, the address comes back as linker_url and as text, and the
 * title comes back as well, falling back to the address when left blank.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

/**
 * Makes a link attachment: an address and its title; they come back as linker_url, title and text.
 */
public class NoteLinkerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is built in code with no layout resource: two fields and a done button stacked
        // vertically.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText urlEdit = new EditText(this);
        urlEdit.setHint("链接地址");
        layout.addView(urlEdit);
        final EditText titleEdit = new EditText(this);
        titleEdit.setHint("链接标题");
        layout.addView(titleEdit);
        Button done = new Button(this);
        done.setText(R.string.album_done);
        layout.addView(done);
        setContentView(layout);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEdit.getText().toString().trim();
                // Checked after trimming, so surrounding spaces alone never fail the check; a
                // rejected address keeps the screen open with a toast.
                if (!StringUtils3.isUrl(url)) {
                    ToastUtil.showToast(NoteLinkerActivity.this, "请输入正确的链接");
                    return;
                }
                String title = titleEdit.getText().toString().trim();
                Intent data = new Intent();
                data.putExtra("linker_url", url);
                // A blank title is replaced by the address, so the title extra is never empty once
                // the address has passed the check.
                data.putExtra("title", title.isEmpty() ? url : title);
                data.putExtra("text", url);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
