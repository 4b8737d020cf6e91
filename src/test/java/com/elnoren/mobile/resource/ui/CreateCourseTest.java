/*
 * Covers CreateCourseActivity in the modes set by the "mode" extra (plain create when absent,
 * class course, edit and clone) and the CourseQrCodeActivity it leads to. Each mode posts a form
 * to its own endpoint. On success the activity either starts another screen and finishes, or
 * returns the course as a result. confirm follows a user's path to the toolbar's right action.
 * closes waits for the next screen and then advances the main looper before checking that the
 * activity finishes. The QR code tests build that screen from extras, from a parcelled intent or
 * from a resource.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseMangeActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateCourseTest {

    /**
     * Reused as the edit, clone and invite extra: id c1, name 数学, teacher 张三.
     */
    private Course course;

    @Before
    public void setUp() throws Exception {
        Backend.start("mooc1-api.example", "mobilelearn.example", "clone.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        course = new Course();
        course.id = "c1";
        course.name = "数学";
        course.teacherfactor = "张三";
    }

    /**
     * Sets the target class on the caller's intent, so tests only add extras.
     */
    private CreateCourseActivity open(Intent intent) {
        return Robolectric.buildActivity(CreateCourseActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)).setup().get();
    }

    private void confirm(CreateCourseActivity activity, int field, String text) {
        EditText edit = activity.findViewById(field);
        // Focuses the field as a tap would before its text changes and the confirm action is
        // tapped.
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
        Wait.tap(((CToolbar) activity.findViewById(R.id.viewTitleBar)).getRightAction());
    }

    /**
     * The next screen starts before the finish; idleFor runs main-looper tasks due within 600 ms,
     * so a delayed finish within that time has happened.
     */
    private void closes(CreateCourseActivity activity) {
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNamedCourseIsCreatedStoredAndOpened() {
        Backend.reply("mooc1-api.example/phone/coursecontroller/create", "{\"result\":1,\"data\":{\"cataid\":\"100000002\","
                + "\"key\":\"c9\",\"content\":\"{\\\"id\\\":\\\"c9\\\",\\\"name\\\":\\\"物理\\\"}\"}}");
        // folderId is put as a long, and the test expects it posted as catalogId "7".
        CreateCourseActivity activity = open(new Intent().putExtra("folderId", 7L));
        // An empty name stops at a toast, and no create request is sent.
        confirm(activity, R.id.et_course_name, "");
        assertEquals("请输入课程名称", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests("/phone/coursecontroller/create").isEmpty());

        confirm(activity, R.id.et_course_name, "物理");
        closes(activity);
        Backend.Request post = Backend.requests("/phone/coursecontroller/create").get(0);
        assertEquals("物理", post.form.get("name"));
        assertEquals("createCourse", post.form.get("opertaion"));
        assertEquals("7", post.form.get("catalogId"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCourseMangeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c9", ((Course) started.getParcelableExtra("course")).id);
    }

    @Test
    public void aClassCourseOpensItsClassTaskAndARefusalShowsTheError() {
        // A result of 0 is a refusal, and its errorMsg is shown as a toast.
        Backend.reply("mooc1-api.example/phone/coursecontroller/create", "{\"result\":0,\"errorMsg\":\"名称重复\"}");
        CreateCourseActivity activity = open(new Intent().putExtra("mode", CreateCourseActivity.MODE_CREATE_CLAZZ_COURSE));
        ((EditText) activity.findViewById(R.id.et_clazz)).setText("一班");
        confirm(activity, R.id.et_course_name, "物理");
        Wait.until(() -> "名称重复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("一班", Backend.requests("/phone/coursecontroller/create").get(0).form.get("clazzName"));

        // This reply replaces the refusal, and its content is a plain object with clazzId and id
        // rather than a JSON string.
        Backend.reply("mooc1-api.example/phone/coursecontroller/create", "{\"result\":1,\"data\":{\"content\":"
                + "{\"clazzId\":\"k5\",\"clazzName\":\"一班\",\"id\":\"c9\",\"name\":\"物理\"}}}");
        confirm(activity, R.id.et_course_name, "物理");
        closes(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassTaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c9", ((Course) started.getParcelableExtra("course")).id);
    }

    @Test
    public void anEditIsSavedWithoutANewCoverAndReturned() {
        // The edit mode posts to updateCourseCover_client, not to the create endpoint.
        Backend.reply("mooc1-api.example/phone/coursecontroller/updateCourseCover_client", "{\"result\":1,\"data\":{}}");
        CreateCourseActivity activity = open(new Intent().putExtra("mode", CreateCourseActivity.MODE_EDIT_COURSE)
                .putExtra("course", (Parcelable) course));
        ((EditText) activity.findViewById(R.id.et_teacher)).setText("");
        confirm(activity, R.id.et_course_name, "高数");
        assertEquals("请输入教师名称", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_teacher)).setText("李四");
        confirm(activity, R.id.et_course_name, "高数");
        Wait.until(activity::isFinishing);
        Backend.Request post = Backend.requests("/phone/coursecontroller/updateCourseCover_client").get(0);
        // No new cover was picked, so coverLandUrl is sent as "noChange" and the course id c1
        // comes from the course extra.
        assertEquals("noChange", post.form.get("coverLandUrl"));
        assertEquals("李四", post.form.get("teachers"));
        assertEquals("c1", post.form.get("courseId"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned course carries the new name 高数, not the original 数学.
        assertEquals("高数", ((Course) shadowOf(activity).getResultIntent().getParcelableExtra("course")).name);
    }

    @Test
    public void aCloneOpensTheInviteCodeOfTheNewCourse() {
        Backend.reply("clone.example/clone", "{\"status\":1,\"data\":{\"cataid\":\"100000002\",\"key\":\"c9\","
                + "\"content\":\"{\\\"id\\\":\\\"c9\\\",\\\"name\\\":\\\"数学副本\\\"}\"}}");
        // Only cloneCourseUrl is set, and the clone form is posted to that URL.
        CourseCloneJson clone = new Gson().fromJson("{\"cloneCourseUrl\":\"https://clone.example/clone\"}", CourseCloneJson.class);
        CreateCourseActivity activity = open(new Intent().putExtra("mode", CreateCourseActivity.MODE_CLONE_COURSE)
                .putExtra("course", (Parcelable) course).putExtra("cloneData", clone));
        confirm(activity, R.id.et_course_name, "数学副本");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("数学副本", Backend.requests("/clone").get(0).form.get("courseName"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseQrCodeActivity.class.getName(), started.getComponent().getClassName());

        // Registered before the QR screen is built, since the screen fetches its invite data on
        // its own.
        Backend.reply("mobilelearn.example/phone/course/qrcode", "{\"data\":[{\"invitecode\":\"AB12\",\"cls2dbcurl\":\"https://mobilelearn.example/qr.png\"}]}");
        CourseQrCodeActivity qr = Robolectric.buildActivity(CourseQrCodeActivity.class, started).setup().get();
        assertEquals("数学副本", ((TextView) qr.findViewById(R.id.tvTitle)).getText().toString());
        // The invite code appears only after that fetch, hence the wait.
        Wait.until(() -> "AB12".equals(((TextView) qr.findViewById(R.id.tv_invite_code)).getText().toString()));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.btnRight).getVisibility());
        // Tapping the invite code copies it and confirms with a toast.
        Wait.tap(qr.findViewById(R.id.tv_invite_code));
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
    }

    /** The invite page of a class just created, its extras carried through a parcel as between screens. */
    private CourseQrCodeActivity createdClassInvite() {
        com.elnoren.fanya.common.model.Clazz clazz = new com.elnoren.fanya.common.model.Clazz();
        clazz.name = "一班";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseQrCodeActivity.class).putExtra("from", 1)
                .putExtra("classInfo", clazz).putExtra("courseInfo", course).putExtra("ClassQRCode",
                        new Gson().fromJson("{\"invitecode\":\"CD34\",\"cls2dbcurl\":\"https://mobilelearn.example/qr.png\"}", com.elnoren.mobile.resource.CourseQrCode.class));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; without it createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(CourseQrCodeActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    @Test
    public void aCreatedClassShowsItsInviteCodeAndShare() {
        CourseQrCodeActivity qr = createdClassInvite();
        // The code comes from the ClassQRCode extra, so CD34 shows right after setup with no wait.
        assertEquals("CD34", ((TextView) qr.findViewById(R.id.tv_invite_code)).getText().toString());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.btnRight).getVisibility());
    }

    @Test
    public void theInviteIsSharedOnTheForwardScreenAsAClassCard() {
        CourseQrCodeActivity qr = createdClassInvite();
        Wait.tap(qr.findViewById(R.id.btnRight));
        Intent forward = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals(com.elnoren.mobile.forward.ForwardActivity.class.getName(), forward.getComponent().getClassName());
        com.elnoren.mobile.attachment.Attachment card = forward.<com.elnoren.mobile.attachment.Attachment>getParcelableArrayListExtra(
                com.elnoren.mobile.forward.ForwardActivity.ATTACHMENTS_KEY).get(0);
        assertEquals(44, card.getAttachmentType());
        // The card takes its course name from courseInfo, 数学, and its URL from the QR extra's
        // cls2dbcurl.
        assertEquals("数学", card.getAtt_class_qrcode_info().getCourseName());
        assertEquals("https://mobilelearn.example/qr.png", card.getAtt_class_qrcode_info().getUrl());
    }

    @Test
    public void anInviteWithoutDataHidesShareAndNoCourseCloses() {
        // An empty data list leaves nothing to share, so the share button ends up hidden.
        Backend.reply("mobilelearn.example/phone/course/qrcode", "{\"data\":[]}");
        Resource resource = new Gson().fromJson("{\"cataid\":\"100000002\",\"content\":\"{\\\"id\\\":\\\"c1\\\",\\\"name\\\":\\\"数学\\\"}\"}", Resource.class);
        CourseQrCodeActivity qr = Robolectric.buildActivity(CourseQrCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CourseQrCodeActivity.class).putExtra("resource", resource)).setup().get();
        Wait.until(() -> qr.findViewById(R.id.btnRight).getVisibility() == View.GONE);
        // The course id c1 is taken from the JSON string in the resource's content and sent in the
        // query.
        assertTrue(Backend.requests("/phone/course/qrcode").get(0).query.contains("courseId=c1"));
        // Without any extras there is no course to show, and the screen finishes.
        assertTrue(Robolectric.buildActivity(CourseQrCodeActivity.class).setup().get().isFinishing());
    }
}
