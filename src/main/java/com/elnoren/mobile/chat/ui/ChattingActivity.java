package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.ForwardManager;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of the IM group whose id is the "imGroupName" extra: its messages, oldest first, and
 * an input that sends text to the group. The title opens the group's details. A long press picks a
 * message to forward, a tap then picks or drops more, and the forward button sends the picked ones
 * through ForwardManager (one merged page) to the forward screen.
 */
public class ChattingActivity extends BaseActivity {

    private static final int REQUEST_GROUP_DETAIL = 1;
    private static final int REQUEST_FORWARD = 2;

    private String groupName;
    private ArrayAdapter<String> adapter;
    private ListView messageList;
    private EditText inputView;
    private Button forwardButton;
    private final List<EMMessage> messages = new ArrayList<>();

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
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        messageList.setAdapter(adapter);
        messageList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
                return true;
            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ForwardManager.getInstance().getForwardInfos().isEmpty()) {
                    messageList.setItemChecked(position, false);
                } else {
                    pick(position);
                }
            }
        });
        forwardButton = findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward();
            }
        });
        ForwardManager.getInstance().clear();
        ForwardManager.getInstance().setListener(new ForwardManager.ForwardListener() {
            @Override
            public void onLimitReached(int limit) {
                ToastUtil.showToast(ChattingActivity.this, getString(R.string.chat_forward_limit, limit));
            }

            @Override
            public void onCountChanged(int count) {
                forwardButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                forwardButton.setText(getString(R.string.chat_forward_count, count));
            }
        });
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

    private EMConversation conversation() {
        return EMClient.getInstance().chatManager()
                .getConversation(groupName, EMConversation.EMConversationType.GroupChat, true);
    }

    private void showMessages() {
        List<String> rows = new ArrayList<>();
        messages.clear();
        for (EMMessage message : conversation().getAllMessages()) {
            EMMessageBody body = message.getBody();
            if (body instanceof EMTextMessageBody) {
                rows.add(((EMTextMessageBody) body).getMessage());
                messages.add(message);
            }
        }
        adapter.clear();
        adapter.addAll(rows);
        messageList.clearChoices();
        for (int i = 0; i < messages.size(); i++) {
            messageList.setItemChecked(i, ForwardManager.getInstance().containsMsg(messages.get(i).getMsgId()));
        }
        messageList.setSelection(rows.size() - 1);
    }

    /**
     * Picks the message at the row for forwarding, or drops it when it was picked.
     */
    private void pick(int position) {
        EMMessage message = messages.get(position);
        ForwardManager manager = ForwardManager.getInstance();
        if (manager.containsMsg(message.getMsgId())) {
            manager.removeForward(message.getMsgId());
        } else {
            manager.addForward(message, Attachment.getAttachmentFromJson(message.getStringAttribute("attachment", null)));
        }
        messageList.setItemChecked(position, manager.containsMsg(message.getMsgId()));
    }

    /**
     * The picked messages go as one page titled after the chat; the forward screen then opens.
     */
    private void forward() {
        ForwardManager.getInstance().forward(this, conversation(), getString(R.string.chat_forward_title, groupName), 9,
                REQUEST_FORWARD, new ForwardManager.ForwardCallback() {
                    @Override
                    public void onSuccess(List<Attachment> attachments) {
                        ForwardManager.getInstance().clear();
                        forwardButton.setVisibility(View.GONE);
                        messageList.clearChoices();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        ToastUtil.showToast(ChattingActivity.this, StringUtils3.isEmpty(errorMsg) ? getString(R.string.chat_forward_failed) : errorMsg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (forwardButton != null) {
            ForwardManager.getInstance().setListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GROUP_DETAIL && resultCode == ConversationGroupDetailActivity.RESULT_LEFT_GROUP) {
            finish();
        }
    }
}
