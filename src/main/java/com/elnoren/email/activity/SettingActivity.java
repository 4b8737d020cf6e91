/*
 * Lets the user edit the server folder name of each of the seven boxes, kept in the spConfigInfo
 * preferences. KEYS and LABELS are parallel arrays: index i pairs a preference key with the hint
 * of its field, and fields holds the EditText built for that index. Saving writes every field
 * back, trimmed, and closes the screen.
 */
package com.elnoren.email.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.email.R;
import com.elnoren.email.utils.SpHelper;

/**
 * 设置: the server folders that the mail home opens for each box (the spConfigInfo folder names).
 */
public class SettingActivity extends BaseActivity {
    private static final String[] KEYS = { "sp_inbox_folder_name", "sp_no_read_folder_name", "sp_star_folder_name",
            "sp_draft_folder_name", "sp_sent_folder_name", "sp_delete_folder_name", "sp_junk_folder_name" };
    private static final int[] LABELS = { R.string.inbox, R.string.no_read_box, R.string.starbox, R.string.draftbox,
            R.string.sendbox, R.string.deletebox, R.string.junkbox };

    /**
     * Sized from KEYS, so a new key needs its label at the same index in LABELS.
     */
    private final EditText[] fields = new EditText[KEYS.length];
    private SpHelper spConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_setting;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_setting_title));
        spConfig = new SpHelper(this, "spConfigInfo");
        LinearLayout box = (LinearLayout) findViewById(R.id.ll_email_folder_names);
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setSingleLine();
            fields[i].setHint(LABELS[i]);
            // Starts with the stored value, so an untouched field is written back as it was.
            fields[i].setText(spConfig.getString(KEYS[i]));
            box.addView(fields[i]);
        }
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_email_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < KEYS.length; i++) {
                    // Every key is written, so a field left empty stores an empty folder name.
                    spConfig.putString(KEYS[i], fields[i].getText().toString().trim());
                }
                finish();
            }
        });
    }
}
