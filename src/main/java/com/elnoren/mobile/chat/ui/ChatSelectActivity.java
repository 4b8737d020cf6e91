package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.Http;
import com.fanzhou.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a red packet with what is being written ("attachs"): the amount and the count go to the
 * backend, and the packet it makes comes back as "attachment".
 */
public class ChatSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText amountEdit = new EditText(this);
        amountEdit.setHint("金额");
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(amountEdit);
        final EditText countEdit = new EditText(this);
        countEdit.setHint("个数");
        countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(countEdit);
        Button send = new Button(this);
        send.setText("塞钱进红包");
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<NameValuePair> form = new ArrayList<>();
                form.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
                form.add(new BasicNameValuePair("amount", amountEdit.getText().toString()));
                form.add(new BasicNameValuePair("count", countEdit.getText().toString()));
                form.add(new BasicNameValuePair("memberCount", "" + getIntent().getIntExtra("memberCount", 0)));
                RedPaperParam param = (RedPaperParam) getIntent().getSerializableExtra("attachs");
                form.add(new BasicNameValuePair("attachs", JsonHelper.getInstance().toJson(param)));
                send(form);
            }
        });
    }

    private void send(final List<NameValuePair> form) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return Http.post(ApiUrls.getRedPacketCreateUrl(), form);
            }

            @Override
            protected void onPostExecute(String text) {
                JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("result") != 1 || data == null) {
                    ToastUtil.showToast(ChatSelectActivity.this, json.optString("errorMsg", "红包发送失败"));
                    return;
                }
                AttRedPacket packet = new AttRedPacket();
                packet.setId(data.optString("id"));
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(16);
                attachment.setAtt_red_packet(packet);
                setResult(RESULT_OK, new Intent().putExtra("attachment", attachment));
                finish();
            }
        }.execute();
    }
}
