/*
 * Background loader that checks a login against the IMAP server stored for the login name, then
 * publishes the result into shared app state and preferences. loadInBackground looks up the
 * ServerInfo, builds a Session from ServerProperties.register with an authenticator, and connects
 * a Store only to test the credentials. Only after that check passes does it write AppState, the
 * saved login and the default folder names, and, when bind was set, the account and its binding.
 * Any exception along the way is logged and gives null, and nothing after the failing step runs.
 */
package com.elnoren.email.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.LoginAuthenticator;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.common.AppState;
import com.elnoren.email.dao.AccountBindManager;
import com.elnoren.email.dao.ServerInfoDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.manager.StudyUserManager;
import com.elnoren.email.utils.MailLog;
import com.elnoren.email.utils.ServerProperties;

import javax.mail.Session;
import javax.mail.Store;

/**
 * Logs in to the IMAP server stored for the login name. On success the session becomes
 * AppState.session and the account is kept in spConfigInfo; a failed login or an unknown
 * account gives null. Folder names already stored are kept.
 */
public class MailSessionLoader extends AsyncTaskLoader<Session> {
    private final String userName;
    private final String password;
    private final boolean bind;

    /**
     * @param bind also binds the account to the study user (a newly added account)
     */
    public MailSessionLoader(Context context, String userName, String password, boolean bind) {
        super(context);
        this.userName = userName;
        this.password = password;
        this.bind = bind;
    }

    @Override
    protected void onStartLoading() {
        // Each start runs a fresh login, because no earlier result is kept to deliver.
        forceLoad();
    }

    @Override
    public Session loadInBackground() {
        ServerInfo info = new ServerInfoDao(getContext()).queryByLoginName(userName);
        if (info == null) {
            return null;
        }
        try {
            Session session = Session.getInstance(ServerProperties.register(info), new LoginAuthenticator(userName, password));
            Store store = session.getStore("imap");
            // This connect is the credential check; a rejected login throws, goes to the catch and
            // returns null before any state or preference is written.
            store.connect(info.getServerName(), userName, password);
            // The store is closed at once; callers keep the Session, not this connection.
            store.close();
            // The password is put on the info only after the server accepted it, so a rejected
            // password never reaches AppState or the saved ServerInfo.
            info.setPassword(password);
            AppState.session = session;
            AppState.mailAccount = info;
            AppState.loginAccount = info;
            SharedPreferences prefs = getContext().getSharedPreferences("spConfigInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sp_userName", userName).putString("sp_password", password);
            // Folder names set in SettingActivity stay; the others get the defaults.
            String[] folders = { "sp_inbox_folder_name", "INBOX", "sp_no_read_folder_name", "INBOX",
                    "sp_star_folder_name", "INBOX", "sp_draft_folder_name", "Drafts", "sp_sent_folder_name", "Sent",
                    "sp_delete_folder_name", "Trash", "sp_junk_folder_name", "Junk" };
            // Keys sit at even indexes with their defaults right after, so the 14 entries give i =
            // 0, 2, …, 12; for example, i = 0 writes INBOX under sp_inbox_folder_name only when
            // that key is absent.
            for (int i = 0; i < folders.length; i += 2) {
                if (!prefs.contains(folders[i])) {
                    editor.putString(folders[i], folders[i + 1]);
                }
            }
            // All the puts above go out together in this one asynchronous apply.
            editor.apply();
            if (bind) {
                // The saved info now carries the accepted password, and the binding ties the login
                // name to the study uid, which is "" when there is no study user.
                new ServerInfoDao(getContext()).save(info);
                AccountBind accountBind = new AccountBind();
                accountBind.setCurrent(Account.CURRENT.getDefaultValue());
                accountBind.setStudyUid(StudyUserManager.getInstance().getStudyUid(getContext()));
                accountBind.setLoginName(userName);
                new AccountBindManager(getContext()).saveBind(accountBind);
            }
            return session;
        } catch (Exception e) {
            // MailLog turns a null exception message into the text "null".
            MailLog.e("MailSessionLoader", e.getMessage());
            return null;
        }
    }
}
