/*
 * Hosts a web viewer fragment built from intent extras, like WebAppViewerActivity but without
 * orientation tracking, volume keys, the reload broadcast or the popup helper. Back goes through
 * the page history first, then either the double-press app exit or the default close, and a nested
 * viewer's goBack result closes this screen too.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.core.DanmakuFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WebAppViewerShowSoftKeyActivity extends BaseActivity {

    protected WebViewerParams params;

    private WebAppViewerFragment fragment;

    private int backPressCount;
    private Timer exitTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        // Taken from the parcelable extra or, failing that, built from plain extras when url is
        // non-empty; otherwise it stays null and no fragment is added.
        params = getIntent().getParcelableExtra("webViewerParams");
        if (params == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");
                params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(title);
                params.setExtras(extras);
                params.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }
        if (params != null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    protected WebAppViewerFragment createFragment() {
        return WebAppViewerFragment.newInstance(params);
    }

    @Override
    public void onBackPressed() {
        // Page history first; with systemBtnCanBack 1 the back key never closes the screen and
        // only counts toward the app exit.
        if (fragment != null && fragment.canGoBack()) {
            fragment.onBackPressed();
        } else if (params != null && params.getSystemBtnCanBack() == 1) {
            handleExitPress();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Two presses within 2000 ms exit the app; the first only shows the hint and starts a fresh
     * timer, since a cancelled Timer cannot be reused.
     */
    private void handleExitPress() {
        backPressCount++;
        if (backPressCount >= 2) {
            ((DanmakuFragment) getApplication()).exitApp();
            backPressCount = 0;
        } else {
            ToastUtil.showToast(this, R.string.hint_app_exit);
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    @Override
    public void finish() {
        // Unlike WebAppViewerActivity, nothing here can hold back closing.
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only goBack is read from this result; when true it closes the screen and passes the data
        // on to the caller.
        if (requestCode == 20565) {
            if (data != null) {
                Boolean goBack = data.getBooleanExtra("goBack", false);
                if (goBack) {
                    this.setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }
}
