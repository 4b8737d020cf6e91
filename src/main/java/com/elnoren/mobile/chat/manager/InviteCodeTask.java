package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.Http;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Asks the chat backend for a new group's invite code (apis/facegroup/invitecode: uid, mode of
 * the screen); the callback hears the ImInviteCodeInfo, or 0 when there is none.
 */
public class InviteCodeTask {

    private final Activity activity;
    private final SelPersonInfo persons;
    private final TaskCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InviteCodeTask(Activity activity, SelPersonInfo persons, TaskCallback callback) {
        this.activity = activity;
        this.persons = persons;
        this.callback = callback;
    }

    public void request(final String groupId, boolean showLoading, int retries) {
        final String url = ApiUrls.CHAT_URL + "apis/facegroup/invitecode?uid="
                + AccountManager.getInstance().getAccount().getUid()
                + "&mode=" + activity.getIntent().getIntExtra(ChatModes.KEY_MODE, 0)
                + (groupId == null ? "" : "&groupId=" + groupId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                TData<ImInviteCodeInfo> reply = null;
                try {
                    reply = new Gson().fromJson(Http.get(url), new TypeToken<TData<ImInviteCodeInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    // no code
                }
                final TData<ImInviteCodeInfo> result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.getResult() == 1 && result.getData() != null) {
                            callback.onPostExecute(result.getData());
                        } else {
                            ToastUtil.showToast(activity, result == null || result.getErrorMsg() == null
                                    ? "获取邀请码失败" : result.getErrorMsg());
                            callback.onPostExecute(0);
                        }
                    }
                });
            }
        }).start();
    }
}
