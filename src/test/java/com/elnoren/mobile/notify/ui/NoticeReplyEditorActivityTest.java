/*
 * Covers the reply editor, which takes its inputs from a Bundle stored under "args". The first
 * test shows it prefilling from a stored reply draft, keeping the same query (uuid included) when
 * a failed submit is retried, attaching a red packet after success and then deleting the draft.
 * The second test shows the editor hidden when no notice is given, and the third shows a picture
 * picked on the album screen being uploaded and sent by its returned address. setUp starts three
 * stubbed hosts, for the notice, red-packet and upload endpoints.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.dao.ReplyDraftDao;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.bean.Reply;
import com.elnoren.mobile.notify.NoticeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeReplyEditorActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notice.edu-platform.example", "home.example", "upload.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
    }

    @Test
    public void aReplyToACommentStartsFromTheDraftAndKeepsItsUuidAcrossRetries() {
        // The draft is stored for account 1001 under the key "notice_5", which pairs with notice
        // id 5 set below; the prefilled text checked later shows the editor finds it.
        ReplyDraftDao.getInstance(RuntimeEnvironment.getApplication(), "1001")
                .saveDraft("notice_5", Collections.singletonMap("replyContent", "收到，谢谢"));
        // The first answer is a failure (result 0), so the first submit fails and the test can
        // submit a second time.
        Backend.reply("notice.edu-platform.example/apis/notice/addReply", "{\"result\":0,\"errorMsg\":\"稍后再试\"}");
        NoticeInfo notice = new NoticeInfo();
        notice.setId(5);
        notice.setIdCode("sc5");
        notice.setTitle("运动会");
        Reply comment = new Reply();
        comment.setId(77);
        AttRedPacket packet = new AttRedPacket();
        packet.setId("rp1");
        Bundle args = new Bundle();
        args.putParcelable("noticeInfo", notice);
        // The comment's id 77 turns up as replyId in the query, and the red packet is attached
        // once the reply succeeds.
        args.putParcelable("replyTarget", comment);
        args.putParcelable("redPacket", packet);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReplyEditorActivity.class).putExtra("args", args);
        NoticeReplyEditorActivity activity = Robolectric.buildActivity(NoticeReplyEditorActivity.class, intent).setup().get();
        assertEquals("收到，谢谢", ((EditText) activity.findViewById(R.id.etContent)).getText().toString());

        Wait.tap(activity.findViewById(R.id.btnSubmit));
        // The test waits for the failed request before swapping in the success reply, so the new
        // stub answers only the second submit.
        Wait.until(() -> Backend.requests("/apis/notice/addReply").size() == 1);
        Backend.reply("notice.edu-platform.example/apis/notice/addReply", "{\"result\":1,\"data\":{\"replyId\":88,\"updateText\":\"收到，谢谢\"}}");
        Backend.reply("home.example/apis/redpacket/attach", "{\"result\":1}");
        Wait.tap(activity.findViewById(R.id.btnSubmit));
        // The attach call follows the successful reply, so waiting for it marks the end of the
        // second submit.
        Wait.until(() -> Backend.requests("/apis/redpacket/attach").size() == 1);

        String first = Backend.requests("/apis/notice/addReply").get(0).query;
        String second = Backend.requests("/apis/notice/addReply").get(1).query;
        // The query starts with the notice id, its idCode as sid, and the uid and puid of the
        // signed-in account, and it carries replyId 77 and a uuid.
        assertTrue(second, second.startsWith("noticeId=5&sid=sc5&uid=1001&puid=2001&") && second.contains("&replyId=77&uuid="));
        // Equal queries mean the uuid made for this reply is kept across the retry instead of
        // being made anew.
        assertEquals(first, second);
        // The content travels in the form body, not in the query.
        assertEquals("收到，谢谢", Backend.requests("/apis/notice/addReply").get(1).form.get("content"));
        String attach = Backend.requests("/apis/redpacket/attach").get(0).form.get("redpacketAttach");
        // The attach payload holds JSON inside a string, hence the escaped quotes; sid3 carries
        // 88, the replyId from the success reply.
        assertTrue(attach, attach.contains("\\\"stype\\\":\\\"8\\\"") && attach.contains("\\\"sid3\\\":\\\"88\\\""));
        // After the successful submit, no draft is left under the key.
        assertNull(ReplyDraftDao.getInstance(activity, "1001").getDraft("notice_5"));
    }

    @Test
    public void withoutTheNoticeNoEditorOpens() {
        // The args bundle holds no noticeInfo, so the content field is hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReplyEditorActivity.class).putExtra("args", new Bundle());
        NoticeReplyEditorActivity activity = Robolectric.buildActivity(NoticeReplyEditorActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.etContent).getVisibility());
    }

    @Test
    public void aPicturePickedInTheAlbumIsShownUploadedAndSentByItsAddress() throws Exception {
        // A 20×10 JPEG is written into the public pictures folder so the album screen has a
        // picture to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "board.jpg"))) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Backend.reply("upload.example/apis/upload/images", "{\"result\":1,\"data\":{\"list\":[\"https://img.example/board\"]}}");
        Backend.reply("notice.edu-platform.example/apis/notice/addReply", "{\"result\":1,\"data\":{\"replyId\":89}}");
        NoticeInfo notice = new NoticeInfo();
        notice.setId(6);
        Bundle args = new Bundle();
        args.putParcelable("noticeInfo", notice);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReplyEditorActivity.class).putExtra("args", args);
        NoticeReplyEditorActivity activity = Robolectric.buildActivity(NoticeReplyEditorActivity.class, intent).setup().get();

        Wait.tap(activity.findViewById(R.id.btnPicture));
        // Robolectric records the album launch instead of running it; the album is then built from
        // that intent so the test can drive it.
        Intent open = shadowOf(activity).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup list = (ViewGroup) scroll.getChildAt(0);
        ((CheckBox) list.getChildAt(1)).setChecked(true);
        Wait.tap(list.getChildAt(0));
        // Robolectric does not deliver results, so the album's result is handed back to the editor
        // by hand.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        // The picked picture appears as one entry in the images strip.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.llImages)).getChildCount());
        Wait.tap(activity.findViewById(R.id.btnSubmit));

        Wait.until(activity::isFinishing);
        // The upload request's files field names the picture written above.
        assertTrue(Backend.requests("/apis/upload/images").get(0).form.get("files").contains("board.jpg"));
        // The address from the upload reply is sent as a JSON array, with slashes escaped as the
        // JSON writer emits them.
        assertEquals("[\"https:\\/\\/img.example\\/board\"]", Backend.requests("/apis/notice/addReply").get(0).form.get("images"));
    }
}
