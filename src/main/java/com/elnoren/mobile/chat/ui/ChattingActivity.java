package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of the IM group whose id is the "imGroupName" extra: its messages, oldest first, and
 * an input that sends text to the group. The title opens the group's details.
 */
public class ChattingActivity extends BaseActivity {

    private static final int REQUEST_GROUP_DETAIL = 1;

    private String groupName;
    private ArrayAdapter<String> adapter;
    private ListView messageList;
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupName = getIntent().getStringExtra("imGroupName");
        if (StringUtils3.isBlank(groupName)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chatting);
        ((TextView) findViewById(R.id.tv_title)).setText(groupName);
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChattingActivity.this, ConversationGroupDetailActivity.class);
                intent.putExtra("imGroupName", groupName);
                startActivityForResult(intent, REQUEST_GROUP_DETAIL);
            }
        });
        messageList = findViewById(R.id.lv_messages);
        inputView = findViewById(R.id.et_message);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        messageList.setAdapter(adapter);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        showMessages();
    }

    /**
     * Blank input sends nothing; a sent message clears the input.
     */
    private void sendText() {
        String text = inputView.getText().toString();
        if (StringUtils3.isBlank(text)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, groupName);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);
        inputView.setText("");
        showMessages();
    }

    private void showMessages() {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(groupName, EMConversation.EMConversationType.GroupChat, true);
        List<String> rows = new ArrayList<>();
        for (EMMessage message : conversation.getAllMessages()) {
            EMMessageBody body = message.getBody();
            if (body instanceof EMTextMessageBody) {
                rows.add(((EMTextMessageBody) body).getMessage());
            }
        }
        adapter.clear();
        adapter.addAll(rows);
        messageList.setSelection(rows.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GROUP_DETAIL && resultCode == ConversationGroupDetailActivity.RESULT_LEFT_GROUP) {
            finish();
        }
    }
}
