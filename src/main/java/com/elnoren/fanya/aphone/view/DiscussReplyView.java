/*
 * Posts the typed text as a reply to the discussion set through setDiscuss, from a text box and a
 * send button. send checks the text, then calls DiscussApi.replyDiscuss on a worker thread with
 * the current account's puid and the root id, if any. The API callback's answer is shown through
 * ApiResultHelper, and a successful call is reported to the listener's onReplySent, both on the
 * main thread. setDiscuss must come before the first send. reset clears the text and the root, so
 * the next reply goes to the topic.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.ApiResultHelper;
import com.elnoren.fanya.common.api.DiscussApi;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

/**
 * The reply box under a discussion: sends the typed text as a reply to the topic, or to the
 * reply given as root, and tells its listener.
 */
public class DiscussReplyView extends LinearLayout {

    /**
     * Implemented by the screen hosting the box; DiscussAdapter calls onReplyClick when a reply
     * row is tapped, and this view calls onReplySent after a successful send.
     */
    public interface OrientationListener {
        void onReplyDismiss();

        void onReplySent();

        void onReplyClick(Discuss discuss, String id, int quote);

        void hideReply();
    }

    public EditText inputView;
    private OrientationListener listener;
    private Discuss discuss;
    /**
     * Id of the reply being answered; null sends the reply to the topic itself.
     */
    private String rootid;
    /**
     * Main-thread handler used to get back from the worker before views or the listener are
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DiscussReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_discuss_reply, this);
        inputView = findViewById(R.id.et_reply);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    public void setDiscuss(Discuss discuss) {
        this.discuss = discuss;
    }

    public void setRootid(String rootid) {
        this.rootid = rootid;
    }

    public void reset() {
        inputView.setText("");
        rootid = null;
    }

    private void send() {
        final String content = inputView.getText().toString().trim();
        // Whitespace-only input trims to empty and is refused with an error on the box, so nothing
        // is sent.
        if (content.isEmpty()) {
            inputView.setError(getContext().getString(R.string.cannot_empty));
            return;
        }
        // Read on the UI thread before the worker starts.
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker until the call returns; its return value decides whether the
                // listener hears of the send, apart from the callback that shows the server's
                // answer.
                final boolean sent = DiscussApi.replyDiscuss(getContext(), discuss.id, rootid, puid, content,
                        new DiscussApi.DiscussCallback() {
                            @Override
                            public void onResult(final JSONObject json, final boolean isSuccess) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiResultHelper.handleResult(getContext(), json, isSuccess);
                                    }
                                });
                            }
                        });
                // The listener is told only when the call succeeded; the typed text stays in the
                // box until reset clears it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sent && listener != null) {
                            listener.onReplySent();
                        }
                    }
                });
            }
        }.start();
    }
}
