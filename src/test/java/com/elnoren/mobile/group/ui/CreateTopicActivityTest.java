/*
 * Drives the older topic editor CreateTopicActivity against two stub hosts: one for group topic
 * calls and one for image upload. Images enter through a faked album result delivered by
 * startActivityForResult and receiveResult. Sending is a Wait.tap on tvSend after a focused view
 * is set. The tests follow a draft across activity instances, upload before addTopic, a failed
 * then retried body load in edit mode, the content length cap, and the picture and attachment
 * limits.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.notify.ui.NotifyTests;
import com.fanzhou.common.ImageItem;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example", "upload.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
    }

    /**
     * Returns the controller rather than the activity, so a test can drive pause, stop and destroy
     * itself.
     */
    private ActivityController<CreateTopicActivity> open(Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class).putExtra("args", args);
        return Robolectric.buildActivity(CreateTopicActivity.class, intent).setup();
    }

    private Bundle groupArgs() {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", new Gson().fromJson("{\"id\":\"7\",\"bbsid\":\"b7\",\"name\":\"数学\"}", Group.class));
        return args;
    }

    /**
     * Writes a real 20x10 PNG into the cache dir, so the returned path points at a file that can
     * be decoded.
     */
    private String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Fakes the album screen coming back: the result is delivered under request code 65314 with
     * the ImageItem list in the "selectedBmp" extra. Each path becomes one ImageItem in the given
     * order.
     */
    private void addImages(Activity activity, String... paths) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            items.add(new ImageItem(path));
        }
        Intent album = new Intent(activity, AlbumActivity.class);
        activity.startActivityForResult(album, 65314);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", items));
    }

    @Test
    public void aNewTopicKeepsItsDraftUploadsImagesAndPublishes() throws Exception {
        ActivityController<CreateTopicActivity> first = open(groupArgs());
        CreateTopicActivity activity = first.get();
        ((EditText) activity.findViewById(R.id.etTitle)).setText("周报");
        ((EditText) activity.findViewById(R.id.etContent)).setText("本周内容");
        addImages(activity, image("a.png"));
        // The first instance is torn down fully. The second instance, opened for the same group,
        // is expected to restore title and content.
        first.pause().stop().destroy();

        activity = open(groupArgs()).get();
        assertEquals("周报", ((EditText) activity.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("本周内容", ((EditText) activity.findViewById(R.id.etContent)).getText().toString());

        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.etContent));
        // The URL from the upload reply's data.list is expected in the addTopic form's img field.
        Backend.reply("upload.example/apis/upload/images", "{\"result\":1,\"data\":{\"list\":[\"https://img.example/a\"]}}");
        Backend.reply("group.api.example/apis/topic/addTopic", "{\"result\":0,\"errorMsg\":\"标题重复\"}");
        Wait.tap(activity.findViewById(R.id.tvSend));
        Wait.until(() -> "标题重复".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal tvSend is clickable again, so the user can retry.
        assertTrue(activity.findViewById(R.id.tvSend).isClickable());
        Map<String, String> form = Backend.requests("/apis/topic/addTopic").get(0).form;
        assertEquals("7", form.get("circleId"));
        assertEquals("b7", form.get("bbsid"));
        assertEquals("周报", form.get("title"));
        assertEquals("本周内容", form.get("content"));
        assertEquals("https://img.example/a", form.get("img"));
        // The uuid is made on the device. The retry below must reuse the same value.
        assertNotNull(form.get("uuid"));

        Backend.reply("group.api.example/apis/topic/addTopic", "{\"result\":1,\"msg\":\"发表成功\",\"data\":{\"topicId\":55}}");
        Wait.tap(activity.findViewById(R.id.tvSend));
        Wait.until(activity::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // data.topicId 55 is returned as a long extra named "TopicId", capital T.
        assertEquals(55L, shadowOf(activity).getResultIntent().getLongExtra("TopicId", 0));
        assertEquals(form.get("uuid"), Backend.requests("/apis/topic/addTopic").get(1).form.get("uuid"));

        activity = open(groupArgs()).get();
        // After a successful publish, a new instance for the same group opens with an empty title.
        assertEquals("", ((EditText) activity.findViewById(R.id.etTitle)).getText().toString());
    }

    @Test
    public void longContentIsCutAndBackAsksFirst() {
        CreateTopicActivity activity = open(groupArgs()).get();
        EditText content = activity.findViewById(R.id.etContent);
        // A char array starts as 20005 NUL chars, and replace turns them into 'a'. The field keeps
        // 20000 and shows a toast.
        content.setText(new String(new char[20005]).replace('\0', 'a'));
        assertEquals(20000, content.getText().length());
        assertEquals("话题内容不能超过2万字哦", ShadowToast.getTextOfLatestToast());
        // With unsent content, back shows a dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEditLoadsABodyWithoutPicturesAndSendsTheChangedTopic() {
        Bundle args = groupArgs();
        args.putInt("from", 2);
        args.putString("topicId", "55");
        args.putString("uuid", "u-55");
        // The first getTopic reply fails, which must show viewReload and a toast.
        Backend.reply("group.api.example/apis/topic/getTopic", "{\"result\":0}");
        CreateTopicActivity activity = open(args).get();
        Wait.until(() -> activity.findViewById(R.id.viewReload).getVisibility() == View.VISIBLE);
        assertEquals("话题正文加载失败了", ShadowToast.getTextOfLatestToast());

        Backend.reply("group.api.example/apis/topic/getTopic",
                "{\"result\":1,\"data\":{\"id\":55,\"title\":\"旧题\",\"text_content\":\"旧文\"}}");
        // Tapping viewReload sends a second getTopic, which is requests(...).get(1). Its URL must
        // carry topicId=55.
        activity.findViewById(R.id.viewReload).performClick();
        EditText title = activity.findViewById(R.id.etTitle);
        Wait.until(() -> "旧题".equals(title.getText().toString()));
        assertTrue(Backend.requests("/apis/topic/getTopic").get(1).url.contains("topicId=55"));

        shadowOf(activity).setCurrentFocus(title);
        title.setText("新题");
        Backend.reply("group.api.example/apis/topic/editTopic", "{\"result\":1,\"msg\":\"已保存\",\"data\":{\"topicId\":55}}");
        Wait.tap(activity.findViewById(R.id.tvSend));
        Wait.until(activity::isFinishing);
        Map<String, String> form = Backend.requests("/apis/topic/editTopic").get(0).form;
        assertEquals("55", form.get("topicId"));
        assertEquals("u-55", form.get("uuid"));
        // The result intent carries the edited Topic as a parcelable under "topic".
        Topic topic = shadowOf(activity).getResultIntent().getParcelableExtra("topic");
        assertEquals("新题", topic.getTitle());
    }

    @Test
    public void picturesAndAttachmentsFollowTheirLimits() throws Exception {
        CreateTopicActivity activity = open(groupArgs()).get();
        String a = image("b.png");
        // Twenty copies of the same file reach the picture limit, so the camera button is refused
        // with a toast.
        String[] paths = new String[20];
        java.util.Arrays.fill(paths, a);
        addImages(activity, paths);
        activity.findViewById(R.id.iv_camera).performClick();
        assertEquals("最多只能选择20张图片", ShadowToast.getTextOfLatestToast());

        TopicGridView grid = activity.findViewById(R.id.imgGridView);
        ((LinearLayout) grid.getChildAt(0)).getChildAt(0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn).performClick();
        // Written as 19 + 1: the count left after removing one of the 20 pictures, plus one more
        // cell.
        assertEquals(19 + 1, countCells(grid));

        Intent linker = new Intent(activity, com.elnoren.mobile.note.ui.NoteLinkerActivity.class);
        // A linker result under request code 61224 with linker_url, title and text extras adds an
        // attachment and shows attachmentLayout.
        activity.startActivityForResult(linker, 61224);
        shadowOf(activity).receiveResult(linker, Activity.RESULT_OK,
                new Intent().putExtra("linker_url", "http://a.example/").putExtra("title", "参考").putExtra("text", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attachmentLayout).getVisibility());

        Attachment voice = new Attachment();
        // Type 26 with an empty AttVoice counts as a failed audio or video file. Send stops with a
        // toast before any addTopic request.
        voice.setAttachmentType(26);
        voice.setAtt_voice(new AttVoice());
        ArrayList<Attachment> list = new ArrayList<>();
        list.add(voice);
        activity.addAttachments(list);
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.etContent));
        Wait.tap(activity.findViewById(R.id.tvSend));
        assertEquals("有失败的音频或者视频文件,请检查重试...", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests("/apis/topic/addTopic").isEmpty());
    }

    /**
     * The grid holds its cells in row LinearLayouts, so the count sums each row's children.
     */
    private int countCells(TopicGridView grid) {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            n += ((LinearLayout) grid.getChildAt(i)).getChildCount();
        }
        return n;
    }
}
