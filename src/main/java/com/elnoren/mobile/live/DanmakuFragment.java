/*
 * Inflates a list and an input box; the send button takes the trimmed text, clears the box and
 * posts the danmaku form on a background thread. Result 1 in the JSON reply appends "name：content"
 * to the list; any other reply or any exception shows a failure toast and puts the text back. The
 * outcome goes through a main-thread Handler and is dropped once the fragment is no longer added.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The danmaku of a live with a chat room: the list of danmaku and a box to send one, stamped with
 * the live's time from the TimeProvider. Arguments: liveParams, type (1 own live, 2 another's).
 */
public class DanmakuFragment extends Fragment {

    /**
     * The live's time for a danmaku, in seconds as text.
     */
    public interface TimeProvider {
        String getDanmakuTime();
    }

    /**
     * Bound to the main looper so the background thread can hand its outcome back to the UI.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeProvider timeProvider;
    private LiveParams liveParams;
    private ArrayAdapter<String> adapter;
    private EditText inputView;

    public void setTimeProvider(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_danmaku, container, false);
        // Expects the arguments bundle with the live params to be set before the view is created.
        liveParams = getArguments().getParcelable(LiveActivity.KEY_LIVE_PARAMS);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.lv_danmaku)).setAdapter(adapter);
        inputView = view.findViewById(R.id.et_danmaku);
        view.findViewById(R.id.btn_send_danmaku).setOnClickListener(v -> send());
        return view;
    }

    private void send() {
        final String content = inputView.getText().toString().trim();
        // Empty or blank input, or no live params, sends nothing and leaves the box unchanged.
        if (StringUtils3.isEmpty(content) || liveParams == null) {
            return;
        }
        // Without a TimeProvider the danmaku is stamped "0".
        final String time = timeProvider == null ? "0" : timeProvider.getDanmakuTime();
        // Time and account are read on the main thread before the thread starts, so the request
        // uses the values at tap time.
        final Account account = AccountManager.getInstance().getAccount();
        // Cleared at once; on failure the text is restored below.
        inputView.setText("");
        new Thread(() -> {
            boolean sent = false;
            try {
                List<BasicNameValuePair> form = new ArrayList<>();
                form.add(new BasicNameValuePair("chatRoomId", String.valueOf(liveParams.getChatRoomId())));
                form.add(new BasicNameValuePair("vdoid", liveParams.getVdoid()));
                form.add(new BasicNameValuePair("puid", account.getPuid()));
                form.add(new BasicNameValuePair("name", account.getName()));
                form.add(new BasicNameValuePair("content", content));
                form.add(new BasicNameValuePair("time", time));
                String body = Http.post(ApiUrls.getSendDanmakuUrl(), new UrlEncodedFormEntity(form, "UTF-8"));
                // Any reply other than result 1, a JSON parse error or a network exception leaves
                // sent false.
                sent = new JSONObject(body).optInt("result") == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean ok = sent;
            handler.post(() -> {
                // The fragment may have been removed while the request ran; then the outcome is
                // dropped, because getContext and the views may be gone.
                if (!isAdded()) {
                    return;
                }
                if (ok) {
                    adapter.add(account.getName() + "：" + content);
                } else {
                    ToastUtil.showToast(getContext(), R.string.live_danmaku_send_failed);
                    inputView.setText(content);
                }
            });
        }).start();
    }
}
