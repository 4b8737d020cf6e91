/*
 * A search screen in choice mode whose list is a FollowersActivity fragment. Pressing OK turns
 * each checked person into a conversation keyed by uid, and each picture of "pictureList" into an
 * image message body. Both go, with "attachmentList", to a ChatForwarder. The forward result
 * decides which toast appears and whether the screen closes with RESULT_OK. Any other click goes
 * to the base class.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ChatForwarder;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.common.ImageItem;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks persons the user follows and sends them the "attachmentList" and the pictures of
 * "pictureList" as chat messages; a send that went out closes it with RESULT_OK.
 */
public class ContactSelectActivity extends BaseSearchActivity {

    /**
     * Set only in createSearchFragment; onClick reads its checked items when OK is pressed.
     */
    private BaseSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both settings go in before super.onCreate runs, ahead of anything the base setup does.
        setSearchEnabled(false);
        getIntent().putExtra("choiceModel", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        fragment = new FollowersActivity();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled here; every other view id falls through to
        // BaseSearchActivity.
        if (v.getId() != R.id.btnOk) {
            super.onClick(v);
            return;
        }
        List<ConversationInfo> conversations = new ArrayList<>();
        for (Parcelable item : fragment.getCheckedItems()) {
            ConversationInfo conversation = new ConversationInfo();
            // Each checked item is cast to ContactPersonInfo and becomes a type 1 conversation
            // whose id is the person's uid.
            conversation.setId(((ContactPersonInfo) item).getUid());
            conversation.setType(1);
            conversations.add(conversation);
        }
        // With nothing checked, OK does nothing: no toast, and the screen stays open.
        if (conversations.isEmpty()) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        List<Attachment> attachments = extras.getParcelableArrayList("attachmentList");
        List<ForwardPictureInfo> pictures = extras.getParcelableArrayList("pictureList");
        List<ChatMessageBody> bodies = new ArrayList<>();
        // A missing pictureList gives no image bodies, and a picture whose body comes back null is
        // skipped, so 3 pictures with one null body give 2 bodies.
        for (int i = 0; pictures != null && i < pictures.size(); i++) {
            ImageItem image = new ImageItem();
            image.setImagePath(pictures.get(i).getLocalPath());
            ChatMessageBody body = ForwardHelper.createImageMessageBody(image);
            if (body != null) {
                bodies.add(body);
            }
        }
        ChatForwarder forwarder = new ChatForwarder(this);
        forwarder.setConversations(conversations);
        // A missing attachmentList is replaced by an empty list before forwarding.
        forwarder.forwardAttachmentsWithMessages(attachments == null ? new ArrayList<Attachment>() : attachments, bodies,
                new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        // Result 1 shows the success toast, sets RESULT_OK and finishes; 7 shows
                        // its own toast and stays open; any other value shows the failure toast
                        // and leaves the screen open.
                        if (result.equals(1)) {
                            ToastUtil.showToast(ContactSelectActivity.this, "转发成功");
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.equals(7)) {
                            ToastUtil.showToast(ContactSelectActivity.this, "不能跟自己聊天");
                        } else {
                            ToastUtil.showToast(ContactSelectActivity.this, "转发失败");
                        }
                    }
                });
    }
}
