/*
 * Lists the user's groups that have a chat in a multiple-choice ListView. The done button returns
 * the checked ones as ConversationInfo objects under "selectedItems" with RESULT_OK. The chats and
 * names lists are filled together, so a row's position in the ListView is also its index in chats.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats of the user's groups; with choiceModel the checked ones come back as "selectedItems".
 */
public class MyChatGroupsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<ConversationInfo> chats = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Group group : GroupManager.getInstance(this).getGroups()) {
            // Groups with an empty chat id are left out of both lists, which keeps them aligned.
            // For example, groups A, B (no chat id) and C give rows A and C, and checking row 1
            // returns C.
            if (!StringUtils3.isEmpty(group.getGroupChatId())) {
                chats.add(new ConversationInfo(group.getGroupChatId(), 0, new SpannableString(group.getName())));
                names.add(group.getName());
            }
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(R.string.album_done);
        layout.addView(done);
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        layout.addView(listView);
        setContentView(layout);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ConversationInfo> selected = new ArrayList<>();
                // Pressing done with nothing checked still returns RESULT_OK, with an empty list.
                for (int i = 0; i < chats.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        selected.add(chats.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", selected));
                finish();
            }
        });
    }
}
