package com.elnoren.study.account;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * Shown while the signed-in account is certified; it closes when the account changes.
 */
public abstract class SimpleCertificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        AccountManager.getInstance().addAccountListener(this, new AccountListener() {
            @Override
            public void onAccountChanged() {
                finish();
            }
        });
    }

    public abstract void showLoading();
}
