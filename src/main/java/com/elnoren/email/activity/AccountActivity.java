/*
 * Collects a login name, a password, a server and optional IMAP and IMAPS ports, and saves them
 * through ServerInfoDao. It then runs a MailSessionLoader with the name and password while a
 * loading dialog shows. The loader's result decides what follows: without a session an
 * authentication-failed toast appears, and with one the mail home opens and this screen closes.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.email.R;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.dao.ServerInfoDao;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.loader.MailSessionLoader;
import com.elnoren.email.utils.ToastUtils;

import javax.mail.Session;

/**
 * 添加邮箱帐号: login name, password and the IMAP server with its ports; a good login opens the
 * mail home.
 */
public class AccountActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Session> {
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText serverEdit;
    private EditText portEdit;
    private EditText sslPortEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_account;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_add_account));
        nameEdit = (EditText) findViewById(R.id.et_email_name);
        passwordEdit = (EditText) findViewById(R.id.et_email_password);
        serverEdit = (EditText) findViewById(R.id.et_email_server);
        portEdit = (EditText) findViewById(R.id.et_email_port);
        sslPortEdit = (EditText) findViewById(R.id.et_email_ssl_port);
        findViewById(R.id.btn_email_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String name = nameEdit.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces stay part of it.
        String password = passwordEdit.getText().toString();
        String server = serverEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password) || TextUtils.isEmpty(server)) {
            ToastUtils.showShort(this, R.string.email_account_incomplete);
            return;
        }
        ServerInfo info = new ServerInfo();
        info.setLoginName(name);
        info.setPassword(password);
        info.setServerName(server);
        // A blank port field leaves that port in the new ServerInfo unset by this screen.
        if (!TextUtils.isEmpty(portEdit.getText())) {
            info.setImapPort(Integer.parseInt(portEdit.getText().toString()));
        }
        if (!TextUtils.isEmpty(sslPortEdit.getText())) {
            info.setImapsPort(Integer.parseInt(sslPortEdit.getText().toString()));
        }
        // The server info is saved before the login is tried, so it is stored even when the login
        // then fails.
        new ServerInfoDao(this).save(info);
        showLoading(R.string.logining_message);
        Bundle args = new Bundle();
        args.putString("userName", name);
        args.putString("passWord", password);
        // restartLoader drops any earlier loader with id 0, so each tap tries again with the
        // current fields instead of returning the earlier result.
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public Loader<Session> onCreateLoader(int id, Bundle args) {
        return new MailSessionLoader(this, args.getString("userName"), args.getString("passWord"), true);
    }

    @Override
    public void onLoadFinished(Loader<Session> loader, Session session) {
        // The loading dialog is hidden before either outcome is handled.
        setupLoginDone();
        if (session == null) {
            ToastUtils.showShort(this, LoginError.AUTHENTICATIONFAILED.toString());
            return;
        }
        startActivity(new Intent(this, EmailPullHomeActivity.class));
        // finish removes the login form, so going back from the home does not return to it.
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Session> loader) {
    }
}
