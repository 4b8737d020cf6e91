/*
 * Holds the signed-in account and its token in memory and mirrors them in the "account"
 * preferences file. Requests run one at a time on a background thread. Each reply is handled in a
 * post to the main looper, where the account is replaced or saved and callbacks and listeners are
 * told. Listeners are tied to a lifecycle owner and dropped when it is destroyed. Screens and
 * messages come from the AccountActions given to setAccountActions; with none set, toLogin does
 * nothing.
 */
package com.elnoren.study.account;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.library.app.AppActivityManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The signed-in account: kept in preferences, signed in and out against the passport service,
 * and reported to the listeners of live screens.
 */
public class AccountManager {

    private static final String LOGIN_URL = "https://passport.example/api/login";
    private static final String SEND_CODE_URL = "https://passport.example/api/sendcode";
    private static final String LOGIN_BY_CODE_URL = "https://passport.example/api/loginbycode";
    private static final String THIRD_PARTY_LOGIN_URL = "https://passport.example/api/login/thirdparty";
    private static final String USER_INFO_URL = "https://passport.example/api/userinfo";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AccountManager instance = new AccountManager();

    /**
     * One thread, so requests run in the order they are submitted and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AccountListener> listeners = new ArrayList<>();
    private final Gson gson = new Gson();
    private AccountActions accountActions;
    /**
     * Starts empty, and refreshAccount and logout put an empty Account here when nobody is signed
     * in, so its fields can be read without a null check.
     */
    private Account account = new Account();
    private String token;
    /**
     * Set on the caller's thread and cleared on the main thread; volatile lets isLoggingIn see the
     * latest value from any thread.
     */
    private volatile boolean loggingIn;

    public static AccountManager getInstance() {
        return instance;
    }

    public void setAccountActions(AccountActions accountActions) {
        this.accountActions = accountActions;
    }

    /**
     * Reads the stored account.
     */
    public void init() {
        refreshAccount();
    }

    public void refreshAccount() {
        // With no context to reach preferences, the account and token already in memory stay as
        // they are.
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        String json = prefs.getString("account", null);
        account = json == null ? new Account() : gson.fromJson(json, Account.class);
        token = prefs.getString("token", null);
    }

    public boolean needsLogin() {
        // Only a missing uid counts, so a guest with uid "guest" does not need login.
        return account.getUid() == null;
    }

    /**
     * The signed-in user; an empty account while nobody is signed in.
     */
    /** 1 when the user's unit is an iOS-managed one, as the account says. */
    public int getFidIosFlag() {
        return account.getFidios();
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Whether a sign-in request is under way.
     */
    public boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Whether the user came in as a guest (uid "guest").
     */
    public boolean isGuest() {
        return "guest".equals(account.getUid());
    }

    /**
     * Whether the signed-in account is a limited one.
     */
    public boolean isRestricted() {
        return account.getRestricted() == 1;
    }

    public String getUid() {
        return account.getUid();
    }

    public String getUserName() {
        return account.getName();
    }

    public void setToken(String token) {
        // The token changes in memory even when preferences are out of reach.
        this.token = token;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("token", token).commit();
        }
    }

    /**
     * Opens the login screen through the app's actions.
     */
    public void toLogin() {
        if (accountActions != null) {
            accountActions.openLoginActivity();
        }
    }

    /**
     * The listener is dropped when its screen is destroyed.
     */
    public void addAccountListener(LifecycleOwner owner, final AccountListener listener) {
        // The same listener added twice stays in the list twice; on destroy both observers fire
        // and each removes one entry.
        listeners.add(listener);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    listeners.remove(listener);
                }
            }
        });
    }

    public void login(Activity activity, String account, String fid, String password, LoginCallback callback) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("account", account);
        form.put("fid", fid);
        form.put("password", password);
        signIn(LOGIN_URL, form, account, callback);
    }

    public void loginByCode(Activity activity, String phone, String nationalCode, String code, LoginCallback callback) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("phone", phone);
        form.put("countrycode", nationalCode);
        form.put("code", code);
        signIn(LOGIN_BY_CODE_URL, form, phone, callback);
    }

    /**
     * Signs in again with the stored session, if there is one; the listener hears when that is
     * settled, signed in or not.
     */
    public void tryAutoLogin(Activity activity, final AccountReadyListener listener) {
        // No request is made: the stored account and token are reread, and the listener is called
        // at once on the calling thread.
        refreshAccount();
        listener.onComplete();
    }

    /**
     * Signs in with the parameters of a third-party login link; a failure reaches the listener.
     */
    public void loginWithThirdParty(Activity activity, Map<String, String> params, final LoginResultListener listener) {
        signIn(THIRD_PARTY_LOGIN_URL, new LinkedHashMap<>(params), null, new LoginCallback() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginFailed(String message) {
                listener.onFailure(message);
            }

            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginAccount(String account) {
            }

            @Override
            public void onTokenReceived(String type, String token) {
                // Here the token from the reply is stored; success itself reaches only the
                // AccountListeners, through signIn.
                setToken(token);
            }
        });
    }

    public void sendVerificationCode(Activity activity, String phone, String nationalCode, final SendCodeCallback callback) {
        // No number, no request: the caller has already said what is missing.
        if (TextUtils.isEmpty(phone)) {
            // The callback is not called at all in this case, not even onStart.
            return;
        }
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("phone", phone);
        form.put("countrycode", nationalCode);
        // onStart runs on the caller's thread; later, on the main thread, onComplete always comes
        // just before onSuccess or onFailure.
        callback.onStart();
        executor.execute(() -> {
            final Reply reply = post(SEND_CODE_URL, form);
            mainHandler.post(() -> {
                callback.onComplete();
                if (reply.ok) {
                    callback.onSuccess(reply.message);
                } else {
                    callback.onFailure(reply.message);
                }
            });
        });
    }

    /**
     * Signs in again at the given address with the kept token; a reply with a uid is stored.
     */
    public void relogin(final String url) {
        // The uid and token are read at call time, not when the request runs.
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("uid", account.getUid());
        form.put("token", token);
        executor.execute(() -> {
            final Reply reply = post(url, form);
            mainHandler.post(() -> {
                // ok is only set after the body parsed as JSON, so json is not null here.
                if (reply.ok && reply.json.has("uid")) {
                    saveAccount(reply.json);
                }
            });
        });
    }

    /**
     * Lets the callback change the signed-in account and stores it when it says so.
     */
    public void updateAccount(AccountUpdateCallback callback) {
        SharedPreferences prefs = prefs();
        // The callback edits the live account, so its changes stay in memory even when it returns
        // false; they are written out only when it returns true and preferences are available.
        if (callback.onUpdate(account) && prefs != null) {
            prefs.edit().putString("account", gson.toJson(account)).commit();
        }
    }

    /**
     * Asks the passport service about the signed-in user; a reply with result -1 means the session
     * is gone, and the user is signed out with its message.
     */
    public void syncUserInfo() {
        if (needsLogin()) {
            return;
        }
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("uid", account.getUid());
        form.put("token", token);
        executor.execute(() -> {
            final Reply reply = post(USER_INFO_URL, form);
            mainHandler.post(() -> {
                // json is checked first because a failed request leaves it null; a reply with
                // result -1 passes its msg to logoutWithMessage with toast set to true.
                if (reply.json != null && reply.json.optInt("result") == -1) {
                    if (accountActions != null) {
                        accountActions.logoutWithMessage(reply.message, true);
                    } else {
                        logout();
                    }
                } else if (reply.ok && !needsLogin() && reply.json.has("uid")) {
                    saveAccount(reply.json);
                }
            });
        });
    }

    /**
     * Forgets the account, tells the listeners and opens the login screen.
     */
    public void logout() {
        account = new Account();
        token = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // clear empties the whole file, the token included.
            prefs.edit().clear().commit();
        }
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.onAccountChanged();
        }
        toLogin();
    }

    private void signIn(final String url, final Map<String, String> form, final String account, final LoginCallback callback) {
        callback.onLoginStart();
        loggingIn = true;
        executor.execute(() -> {
            final Reply reply = post(url, form);
            mainHandler.post(() -> {
                // Cleared before any callback runs, so isLoggingIn is already false inside them.
                loggingIn = false;
                // Success needs result 1 and a non-empty uid. For example, {"result":1} alone
                // fails with a null message, because msg defaults to null when ok is true.
                if (!reply.ok || reply.json.optString("uid", "").isEmpty()) {
                    callback.onLoginFailed(reply.message);
                    return;
                }
                // Next come onLoginAccount, then onTokenReceived (only for a non-empty token),
                // then onLoginSuccess, and last each listener's onLoginSuccess followed by
                // onAccountChanged. Storing the token is left to the callback.
                saveAccount(reply.json);
                callback.onLoginAccount(account);
                String newToken = reply.json.optString("token", "");
                if (!newToken.isEmpty()) {
                    callback.onTokenReceived("token", newToken);
                }
                callback.onLoginSuccess();
                for (AccountListener listener : new ArrayList<>(listeners)) {
                    listener.onLoginSuccess();
                    listener.onAccountChanged();
                }
            });
        });
    }

    private void saveAccount(JSONObject json) {
        // Gson skips reply keys that Account has no field for. The stored text is the same JSON,
        // so refreshAccount rebuilds this account.
        account = gson.fromJson(json.toString(), Account.class);
        prefs().edit().putString("account", json.toString()).commit();
    }

    /**
     * Runs on the executor thread. Any exception, whether from the network or from text that is
     * not JSON, leaves ok false, json null and a fixed network-error message. ok needs result to
     * be exactly 1. For example, {"result":0} with no msg gives a fixed failure text, while
     * {"result":1,"msg":"done"} gives ok with the message "done".
     */
    private static Reply post(String url, Map<String, String> form) {
        Reply reply = new Reply();
        try {
            reply.json = new JSONObject(DataLoader.load(url, form));
            reply.ok = reply.json.optInt("result") == 1;
            reply.message = reply.json.optString("msg", reply.ok ? null : "请求失败");
        } catch (Exception e) {
            reply.message = "网络异常，请稍后再试";
        }
        return reply;
    }

    private SharedPreferences prefs() {
        // The application from AppActivityManager comes first and the top activity's application
        // context second; with neither, the method returns null.
        Activity top = AppActivityManager.getInstance().getTopActivity();
        Context context = AppActivityManager.getInstance().getApplication();
        if (context == null && top != null) {
            context = top.getApplicationContext();
        }
        return context == null ? null : context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * ok true implies json is set, but json can be set while ok is false.
     */
    private static class Reply {
        boolean ok;
        String message;
        JSONObject json;
    }
}
