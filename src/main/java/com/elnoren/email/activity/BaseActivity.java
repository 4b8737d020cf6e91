/*
 * Runs the common start-up of the mail screens: onCreate sets the layout the subclass names and
 * then calls setup. By default setup runs initViews and then bindListeners, both empty hooks for
 * subclasses. The class also offers an action-bar title setter and a single reusable loading
 * dialog.
 */
package com.elnoren.email.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.email.R;

/**
 * Base of the mail screens: sets the layout, then lets the screen set itself up.
 */
public abstract class BaseActivity extends com.elnoren.library.app.BaseActivity {
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setup, so that initViews can find its views.
        setContentView(getLayoutId());
        setup(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected void setup(Bundle savedInstanceState) {
        initViews();
        bindListeners();
    }

    protected void initViews() {
    }

    protected void bindListeners() {
    }

    protected void setActionBarTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.tv_actionbar);
        // Layouts without the action-bar title view are accepted; the title is then not shown.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void showLoading(int messageId) {
        // One dialog is created on first use and reused afterwards; a second call while it is
        // showing only changes its message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(getString(messageId));
        loadingDialog.show();
    }

    /** Hides the loading shown for a login. */
    protected void setupLoginDone() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
