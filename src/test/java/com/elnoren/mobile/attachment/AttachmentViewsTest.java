/*
 * Parses attachment JSON with Gson into each kind of attachment card, then checks the texts shown,
 * the remove icon, visibility and click reporting. bind() installs actions that append each
 * clicked attachment to the clicked list, then sets the attachment with an edit mode. In these
 * tests, mode 1 shows the remove icon and mode 0 hides it. A card given the wrong type or no data
 * is hidden, but the build-subject folder card stays visible.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AttachmentViewsTest {

    /**
     * One set-up activity serves as the context for every card in a test.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Attachment> clicked = new ArrayList<>();

    private <T extends AttachmentView> T bind(T view, String json, int editMode) {
        // Only clicks are recorded. Removal is left as a no-op.
        view.setAttachmentActions(new AttachmentActions() {
            @Override
            public void onAttachmentClick(Attachment attachment) {
                clicked.add(attachment);
            }

            @Override
            public void onAttachmentRemove(Attachment attachment) {
            }
        });
        view.setAttachment(new Gson().fromJson(json, Attachment.class), editMode);
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachCardShowsItsDataAndReportsATap() {
        // The folder data is JSON held as a string inside content, hence the double escaping. It
        // is type 37, bound in edit mode 1.
        AttachmentView folder = bind(new AttachmentViewBuildSubjectFolder(context), "{\"attachmentType\":37,"
                + "\"att_createSpecialResFile\":{\"content\":\"{\\\"folderName\\\":\\\"资料\\\",\\\"shareType\\\":1}\"}}", 1);
        assertEquals("资料", text(folder, R.id.tvName));
        assertEquals(View.VISIBLE, folder.findViewById(R.id.iv_remove).getVisibility());
        folder.performClick();
        // assertSame checks that the click hands over the card's own attachment object.
        assertSame(clicked.get(0), folder.attachment);

        AttachmentView clazz = bind(new AttachmentViewClassQrcode(context), "{\"attachmentType\":44,"
                + "\"att_class_qrcode_info\":{\"courseName\":\"高等数学\",\"courseTeacher\":\"李老师\"}}", 0);
        assertEquals("高等数学", text(clazz, R.id.tv_course_content));
        assertEquals("李老师", text(clazz, R.id.tv_course_unit));
        assertEquals(View.GONE, clazz.findViewById(R.id.iv_remove).getVisibility());

        AttachmentView clone = bind(new AttachmentViewCourseClone(context), "{\"attachmentType\":40,"
                + "\"attCourseCloneInfo\":{\"courseName\":\"线性代数\",\"courseTeacher\":\"王老师\"}}", 0);
        assertEquals("线性代数", text(clone, R.id.tv_course_content));

        // The cloud file, cloud folder and course cards are bound without an attachmentType, only
        // their data block.
        AttachmentView file = bind(new AttachmentViewCloudFile(context),
                "{\"att_clouddisk\":{\"name\":\"报告.pdf\",\"size\":\"2048\"}}", 0);
        assertEquals("报告.pdf", text(file, R.id.tv_cloud_title));
        // A size of 2048 bytes shows as 2048 / 1024 = 2.00KB, with two decimals.
        assertEquals("2.00KB", text(file, R.id.tv_cloud_size));

        AttachmentView cloudFolder = bind(new AttachmentViewCloudFolder(context), "{\"att_cloudFolder\":{\"name\":\"照片\"}}", 0);
        assertEquals("照片", text(cloudFolder, R.id.tv_cloud_title));

        AttachmentView course = bind(new AttachmentViewCourse(context),
                "{\"att_course\":{\"courseName\":\"物理\",\"knowledgeLabel\":\"第一章\"}}", 0);
        assertEquals("第一章", text(course, R.id.tv_course_unit));
        course.performClick();
        // This is the second recorded click, so it sits at index 1 after the folder's click.
        assertSame(clicked.get(1), course.attachment);
    }

    @Test
    public void aWrongTypeOrNoDataHidesTheCardButTheFolderCardStays() {
        // Type 40 given to the class-QR card hides it, even though course data is present.
        assertEquals(View.GONE, bind(new AttachmentViewClassQrcode(context), "{\"attachmentType\":40,"
                + "\"att_class_qrcode_info\":{\"courseName\":\"高等数学\"}}", 0).getVisibility());
        // With no data block at all, the cloud file card hides.
        assertEquals(View.GONE, bind(new AttachmentViewCloudFile(context), "{}", 0).getVisibility());
        assertEquals(View.VISIBLE, bind(new AttachmentViewBuildSubjectFolder(context), "{\"attachmentType\":1}", 0).getVisibility());
    }
}
