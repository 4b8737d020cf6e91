/*
 * A dialog fragment that collects a reason and sends a join request for the group in its
 * arguments. OK calls apply, which tells the listener the request started, posts puid, groupId and
 * reason from a worker thread, and parses the reply as TData<String>. The outcome reaches the
 * listener through a main-looper handler. The listener lives only in a field, so a fragment
 * re-created by the system has none until it is set again.
 */
package com.elnoren.mobile.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the managers of a group that needs approval to let the user in, with a reason.
 */
public class ApplyJoinDialog extends DialogFragment {

    private Listener listener;

    /**
     * The arguments must hold a Parcelable Group under the key group; onCreateDialog reads it
     * without a null check.
     */
    public static ApplyJoinDialog newInstance(Bundle arguments) {
        ApplyJoinDialog dialog = new ApplyJoinDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Group group = getArguments().getParcelable("group");
        final EditText reasonView = new EditText(getActivity());
        reasonView.setHint(R.string.apply_join_group_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.apply_join_group)
                .setView(reasonView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reason is read at the click, so an empty field is sent as an empty
                        // string.
                        apply(group, reasonView.getText().toString());
                    }
                })
                .create();
    }

    private void apply(final Group group, final String reason) {
        // The listener is captured once here, so one set or cleared during the request is not
        // seen. With a null listener the request still goes out, but nobody hears the result.
        final Listener l = listener;
        // Bound to the main looper so the outcome posted from the worker thread reaches the
        // listener on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (l != null) {
            l.onRequestStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TData<String> data = null;
                try {
                    Map<String, String> form = new HashMap<>();
                    // Any exception in this block, such as a failed load or a reply that is not
                    // valid JSON, is caught below and becomes a null reply.
                    form.put("puid", AccountManager.getInstance().getAccount().getPuid());
                    form.put("groupId", group.getId());
                    form.put("reason", reason);
                    String text = DataLoader.load(ApiUrls.getApplyJoinGroupUrl(), form);
                    data = new Gson().fromJson(text, new TypeToken<TData<String>>() {
                    }.getType());
                } catch (Exception e) {
                    data = null;
                }
                final TData<String> reply = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l == null) {
                            return;
                        }
                        // onRequestEnd comes before any outcome. A null reply then gets onError
                        // with null; otherwise onResponse is followed by onSuccess or onError.
                        l.onRequestEnd();
                        if (reply == null) {
                            l.onError(null);
                            return;
                        }
                        l.onResponse(reply);
                        if (reply.getResult() == 1) {
                            l.onSuccess(group, reply.getMsg());
                        } else {
                            // Prefers errorMsg over msg. For example, a reply with result 0,
                            // errorMsg null and msg "full" reports "full".
                            l.onError(reply.getErrorMsg() != null ? reply.getErrorMsg() : reply.getMsg());
                        }
                    }
                });
            }
        }).start();
    }

    public interface Listener {
        void onRequestStart();

        void onRequestEnd();

        void onResponse(TData<String> data);

        void onSuccess(Group group, String result);

        void onError(String error);
    }
}
