/*
 * Supplies the study app's account callbacks to the shared AccountActions base. It opens the login
 * screen or a web page, shows toast messages, logs out, and reports that neither certification nor
 * binding is required. Screen launches prefer the current top activity and fall back to the
 * inherited context with a new-task flag when no live activity is available, such as while the app
 * is in the background.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.account.StudyCertificationActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountActions;
import com.elnoren.study.account.AccountManager;

public class StudyAccountActions extends AccountActions {

    public StudyAccountActions(Application application) {
        super(application);
    }

    @Override
    public Class getActivityClass() {
        return StudyCertificationActivity.class;
    }

    @Override
    public void openLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);

        Activity activity = com.elnoren.library.app.AppActivityManager.getInstance().getTopActivity();
        // A top activity that is already finishing is not used, and the fallback branch runs
        // instead.
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        } else {
            //  从App背景状态尝试打开登录界面
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            context.startActivity(intent);
        }
    }

    @Override
    public void openWebPage(String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        // The receiving activity must read the params back under this same webViewerParams key.
        intent.putExtra("webViewerParams", params);
        Activity activity = com.elnoren.library.app.AppActivityManager.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        } else {
            //  从App背景状态尝试打开网页
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean showMessage(String message, boolean toast) {
        if (toast) {
            com.fanzhou.util.ToastUtil.showToast(context, message);
        }
        // Returns true even when toast is false and nothing is shown.
        return true;
    }

    @Override
    public boolean logoutWithMessage(String message, boolean toast) {
        if (toast) {
            com.fanzhou.util.ToastUtil.showToast(context, message);
        }
        // Logout runs whether or not a toast was shown, and the method still returns true.
        AccountManager.getInstance().logout();
        return true;
    }

    @Override
    public boolean isCertificationRequired() {
        // Always false here, as is isBindingRequired, so this app never reports either step as
        // required.
        return false;
    }

    @Override
    public boolean isBindingRequired() {
        return false;
    }
}
