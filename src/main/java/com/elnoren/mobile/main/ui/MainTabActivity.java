package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.StudyCertificationActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileDescriptionActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountManager;

/**
 * The home screen: who is signed in, and an entry for each screen that opens on its own. With no
 * account, the account core opens the login screen over it.
 */
public class MainTabActivity extends BaseActivity {

    /**
     * Label and screen of each entry.
     */
    private static final Object[][] ENTRIES = {
            {R.string.entry_certification, StudyCertificationActivity.class},
            {R.string.entry_cloud_file_list, CloudFileListActivity.class},
            {R.string.entry_file_manager, FileManagerActivity.class},
            {R.string.entry_cloud_file_description, CloudFileDescriptionActivity.class},
    };

    private TextView welcomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        welcomeView = findViewById(R.id.tv_welcome);
        ViewGroup entries = findViewById(R.id.ll_entries);
        for (final Object[] entry : ENTRIES) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_main_entry, entries, false);
            item.setText((int) entry[0]);
            item.setOnClickListener(v -> startActivity(new Intent(this, (Class<? extends Activity>) entry[1])));
            entries.addView(item);
        }
        AccountManager.getInstance().addAccountListener(this, new AccountListener() {
            @Override
            public void onAccountChanged() {
                showAccount();
            }
        });
        showAccount();
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
        }
    }

    private void showAccount() {
        String name = AccountManager.getInstance().getUserName();
        welcomeView.setText(name == null ? "" : getString(R.string.main_welcome, name));
    }
}
