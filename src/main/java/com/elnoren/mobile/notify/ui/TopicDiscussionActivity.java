/*
 * Reuses the notice creation screen to publish a topic. It retitles the screen and marks the
 * upload so it is neither shown in messages nor pushed. After publishing, finishWithResult fetches
 * the created notice and returns it to the caller as attachments in the activity's result data.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.fanzhou.task.HttpTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题发布
 */
public class TopicDiscussionActivity extends CreateNoticeActivity2 {

    /**
     * Static, so the title set most recently by any instance is shared across the whole process.
     */
    public static String topicTitle = "";


    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base setup already sees the topic title as its default
        // type.
        topicTitle = getResources().getString(R.string.topiclist_createTopic);
        defaultType = topicTitle;
        super.onCreate(savedInstanceState);

        noticeReceiver.titleView.setVisibility(View.GONE);
        headerText.setText(topicTitle);

        // Without receivers, the receiver and count views are hidden and the cursor is placed at
        // the start of the content editor.
        if (mode == ChatModes.UI_FLAG_NO_RECEIVER) {
            noticeReceiver.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            contentEdit.requestFocus();
            contentEdit.setSelection(0);
        }
    }

    @Override
    protected NoticeUploadParam buildUploadParam() {
        NoticeUploadParam param = super.buildUploadParam();
        param.setMsg_show("0");//不在消息中显示
        param.setPush("0");//不推送
        param.setTag("topicDiscuss");
        return param;
    }

    @Override
    protected void finishWithResult(int publicType, String listCode) {
        // Fetches the notice just published, found by publicType and listCode.
        String url = ApiUrls.getNoticeUrl(this, publicType, listCode, null, 1);
        new HttpTask<>(this, url, NoticeInfo.class, new TaskListener() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object obj) {
                TMsg result = (TMsg) obj;
                // Only a result of 1 with a notice sets RESULT_OK. The data holds the notice's
                // attachments, each tagged topicDiscuss, or an empty list when none were built.
                // The toast and finish run on every outcome.
                if (result.getResult() == 1) {
                    NoticeInfo noticeInfo = (NoticeInfo) result.getMsg();
                    if (noticeInfo != null) {
                        List<Attachment> attachments = AttachmentBuilder.fromNotice(TopicDiscussionActivity.this, noticeInfo);
                        if (attachments != null) {
                            for (Attachment attachment : attachments) {
                                attachment.getAtt_notice().setTag("topicDiscuss");
                            }
                        }
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("attachmentList", attachments != null ? new ArrayList<Attachment>(attachments) : new ArrayList<Attachment>());
                        TopicDiscussionActivity.this.setResult(RESULT_OK, data);
                    }
                }
                ToastUtil.showToast(TopicDiscussionActivity.this, "发布成功");
                TopicDiscussionActivity.this.finish();
            }
        }).execute(new String[0]);
    }
}
