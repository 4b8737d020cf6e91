/*
 * Completes a third-party login from an incoming link. It parses login parameters from the intent
 * data, then registers an account listener tied to this activity before starting the login, so a
 * success event reaches the listener and opens the main tab screen. Missing parameters, failure
 * and cancel all just finish. Swipe-back and back are both disabled, so the user cannot leave
 * while the login runs.
 */
package com.elnoren.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.DeepLinkChecker;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginResultListener;
import com.elnoren.study.account.AccountListener;

import java.util.Map;

public class ThirdPartyLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);

        // A null result means the link carries no usable login data, so there is nothing to log in
        // with.
        Map<String, String> params = DeepLinkChecker.parseLoginParams(getIntent().getData());
        if (params == null) {
            finish();
            return;
        }

        // The listener is registered before loginWithThirdParty is called, so a success reported
        // during the login call is not missed.
        AccountManager.getInstance().addAccountListener(this, new AccountListener() {
            @Override
            public void onLoginSuccess() {
                Intent intent = new Intent(ThirdPartyLoginActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoginCancel() {
                finish();
            }
        });

        AccountManager.getInstance().loginWithThirdParty(this, params, new LoginResultListener() {
            @Override
            public void onFailure(String message) {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Back does nothing while the login is in progress.
     */
    @Override
    public void onBackPressed() {
    }
}
