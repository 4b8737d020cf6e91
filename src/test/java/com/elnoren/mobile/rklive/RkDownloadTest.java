/*
 * Exercises the offline download flow: choosing chapters in RkSelectDownloadActivity, fetching and
 * unzipping one in RkDownloadService, browsing downloaded courses and chapters, and the download
 * manager's expiry cleanup and progress display. Each test starts from the setUp state: signed-in
 * account 1001 with a token, okdownload's content provider, storage with room, an active Wi-Fi
 * connection and fresh DAO singletons. Rows saved through RkChapterDao and CourseDao in a test are
 * therefore the ones its screens read. Events between the service and its callers go over the
 * default EventBus.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.rklive.event.CancelDownloadEvent;
import com.elnoren.mobile.rklive.event.StartDownloadEvent;
import com.elnoren.mobile.rklive.event.UnzipFinishedEvent;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RkDownloadTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Backend.start("lessons.example", "course.example");
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"fid\":\"7\",\"name\":\"张三\"}")
                .putString("token", "t-1")
                .commit();
        AccountManager.getInstance().init();
        // Sets up okdownload's content provider as the app would at launch, before the service or
        // any screen uses that library.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        // The device's storage has room (Robolectric's StatFs reports none), as under the start command.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // A new database for each test: the DAOs keep the one of the test that made them.
        for (Class<?> dao : new Class<?>[]{com.elnoren.mobile.notify.db.NoticeDatabase.class, RkChapterDao.class, CourseDao.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(dao, "instance", null);
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds a chapter of course 12 for puid 1001 whose index equals its id. In these tests,
     * download and unzip status 2 and 1 mark a finished, unzipped chapter, while 1 and 0 mark one
     * still downloading.
     */
    private static RkChapterEntity chapter(int id, String name, int status, int unzip) {
        RkChapterEntity c = new RkChapterEntity();
        c.setId(id);
        c.setCourseId(12);
        c.setChapterName(name);
        c.setChapterIndex(id);
        c.setDownloadStatus(status);
        c.setUnzipStatus(unzip);
        c.setPuid("1001");
        return c;
    }

    private static RkCourseInfoEntity course(String expiry) {
        RkCourseInfoEntity course = new RkCourseInfoEntity();
        course.setId(12);
        course.setCourseName("高等数学");
        course.setPuid("1001");
        course.setExpiryTime(expiry);
        return course;
    }

    @Test
    public void choosesUndownloadedChaptersAndStartsTheirDownload() {
        // Chapter 5 is already stored as finished, so only chapters 3 and 7 of the three listed
        // remain to be chosen.
        RkChapterDao.getInstance(app).saveChapter(chapter(5, "第五章", 2, 1));
        Backend.reply("lessons.example/api/course/download/chapterList", "{\"timestamp\":\"1700000000000\",\"data\":"
                + "{\"id\":12,\"courseInfo\":{\"id\":12,\"courseName\":\"高等数学\",\"expiryTime\":\"2099-01-01 00:00:00\"},"
                + "\"chapterList\":[{\"id\":3,\"courseId\":12,\"chapterName\":\"第三章\"},{\"id\":5,\"courseId\":12,\"chapterName\":\"第五章\"},"
                + "{\"id\":7,\"courseId\":12,\"chapterName\":\"第七章\"}]}}");
        Backend.reply("lessons.example/api/course/download/resourceInfo", "{\"data\":[{\"courseId\":\"12\",\"chapterId\":\"3\","
                + "\"offlineUrl\":\"https://lessons.example/z/12_3.zip\"},{\"courseId\":\"12\",\"chapterId\":\"7\",\"offlineUrl\":\"https://lessons.example/z/12_7.zip\"}]}");
        Intent intent = new Intent(app, RkSelectDownloadActivity.class).putExtra("courseId", 12).putExtra("share", "s");
        ActivityController<RkSelectDownloadActivity> controller = Robolectric.buildActivity(RkSelectDownloadActivity.class, intent).setup();
        RkSelectDownloadActivity activity = controller.get();
        TextView download = activity.findViewById(R.id.download);
        Wait.until(() -> Backend.requests("/api/course/download/chapterList").size() == 1);
        // A tap before anything is chosen must only show the cc_select_download toast and send no
        // resourceInfo request.
        Wait.tap(download);
        assertEquals(activity.getString(R.string.cc_select_download), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests("/api/course/download/resourceInfo").isEmpty());

        Wait.until(() -> ((android.view.ViewGroup) activity.findViewById(R.id.download_listview)).getChildCount() == 3);
        Wait.tap(activity.findViewById(R.id.select_all));
        assertEquals("取消全选", ((TextView) activity.findViewById(R.id.select_all)).getText().toString());
        // Select all counts two chapters: the three rows less the finished chapter 5.
        assertEquals("下载(2)", download.getText().toString());
        Wait.tap(download);
        Wait.until(() -> !Backend.requests("/api/course/download/resourceInfo").isEmpty());
        // The chosen ids travel as one comma-joined parameter, URL-encoded, so 3,7 becomes 3%2C7.
        assertTrue(Backend.requests("/api/course/download/resourceInfo").get(0).query.contains("chapterId=3%2C7"));
        Wait.until(() -> RkChapterDao.getInstance(app).getChapter("1001", "12", "7") != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RkDownloadService.class.getName(), service.getComponent().getClassName());
        RkChapterEntity saved = RkChapterDao.getInstance(app).getChapter("1001", "12", "7");
        // The saved row takes download status 1 and the offlineUrl that resourceInfo gave for
        // chapter 7.
        assertEquals(1, saved.getDownloadStatus());
        assertEquals("https://lessons.example/z/12_7.zip", saved.getDownloadUrl());
        // One more second of clock lets the screen move on to RkOffLineDownloadActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RkOffLineDownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The list's reload may still be on its way; it must not reach this screen once the test is over.
        controller.pause().stop().destroy();
    }

    @Test
    public void aChapterListLeavesTheSharedDatabaseOpenForItsOtherUsers() {
        // The notice database and the chapter DAO are expected to share one SQLite database, so a
        // chapter query must leave the handle opened here still open.
        android.database.sqlite.SQLiteDatabase db = com.elnoren.mobile.notify.db.NoticeDatabase.getInstance(app).getWritableDatabase();
        RkChapterDao.getInstance(app).queryChapters("puid='1001'");
        assertTrue(db.isOpen());
    }

    /**
     * Synchronized because EventBus by default delivers an event on the thread that posts it, and
     * for the service's events that need not be the test thread.
     */
    private final List<String> cancelled = Collections.synchronizedList(new ArrayList<>());
    private final List<String> unzipped = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records the tag of each CancelDownloadEvent while this test object is registered.
     */
    @Subscribe
    public void onCancel(CancelDownloadEvent event) {
        cancelled.add(event.getTag());
    }

    /**
     * Records the tag of each UnzipFinishedEvent while this test object is registered.
     */
    @Subscribe
    public void onUnzipped(UnzipFinishedEvent event) {
        unzipped.add(event.getTag());
    }

    @Test
    public void downloadsAndUnzipsAChapterAndAnswersACancel() throws Exception {
        // A real zip holding a single index.html is served at the chapter's URL, so the unzip step
        // has an entry to extract and check.
        Path zip = Files.createTempFile("chapter", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html></html>".getBytes());
        }
        Backend.replyFile("lessons.example/z/13_3.zip", zip);
        RkChapterEntity chapter = chapter(3, "第三章", 1, 0);
        chapter.setCourseId(13);
        chapter.setStartDownload(1);
        RkChapterDao.getInstance(app).saveChapter(chapter);
        // The service receives the chapters as a parcelable list and their URLs in a map keyed
        // courseId_chapterId, here 13_3.
        ArrayList<RkChapterEntity> chapters = new ArrayList<>(Collections.singletonList(chapter));
        Intent intent = new Intent(app, RkDownloadService.class).putParcelableArrayListExtra("chapter_info", chapters)
                .putExtra("download_info", new java.util.HashMap<>(Collections.singletonMap("13_3", "https://lessons.example/z/13_3.zip")));
        // Registered before the service starts, so no event it posts is missed.
        EventBus.getDefault().register(this);
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(RkDownloadService.class, intent).create().startCommand(0, 1);

        // Unzip status 1 is the last step. By then the chapter must be at download status 2, with
        // index.html extracted under its file path and a single 13_3 unzip event recorded.
        Wait.until(() -> RkChapterDao.getInstance(app).getChapter("1001", "13", "3").getUnzipStatus() == 1);
        RkChapterEntity done = RkChapterDao.getInstance(app).getChapter("1001", "13", "3");
        assertEquals(2, done.getDownloadStatus());
        assertTrue(new File(done.getFilePath(), "index.html").exists());
        assertEquals(Collections.singletonList("13_3"), unzipped);

        // A start event for 12_7 with true must be answered with a CancelDownloadEvent for the
        // same tag before the post returns. Unregistering first keeps later tests from adding to
        // these lists.
        EventBus.getDefault().post(new StartDownloadEvent("12_7", true));
        EventBus.getDefault().unregister(this);
        assertEquals(Collections.singletonList("12_7"), cancelled);
    }

    @Test
    public void listsOfflineCoursesAndOpensAChapterReplay() {
        // One course valid until 2099, with a finished chapter 1 and a chapter 2 still at download
        // status 1.
        CourseDao.getInstance(app).saveCourse(course("2099-01-01 00:00:00"));
        RkChapterEntity done = chapter(1, "第一章", 2, 1);
        done.setFilePath("/data/rk/12_1");
        RkChapterDao.getInstance(app).saveChapter(done);
        RkChapterDao.getInstance(app).saveChapter(chapter(2, "第二章", 1, 0));
        // The timestamp reply is the current time, and the screen must ask for it exactly once.
        Backend.reply("course.example/api/timestamp", "{\"timestamp\":\"" + System.currentTimeMillis() + "\"}");
        RkOffLineDownloadActivity offline = Robolectric.buildActivity(RkOffLineDownloadActivity.class).setup().get();
        Wait.until(() -> ((android.view.ViewGroup) offline.findViewById(R.id.downloaded_course_list)).getChildCount() == 1);
        assertEquals(1, Backend.requests("/api/timestamp").size());
        assertTrue(((TextView) offline.findViewById(R.id.remaining_space)).getText().toString().startsWith("剩余可用空间 "));
        android.view.ViewGroup banner = offline.findViewById(R.id.offline_downloading);
        // The banner counts the one course that still has a chapter at status 1.
        assertEquals("有1个课程正在下载", ((TextView) banner.getChildAt(0)).getText().toString());
        View row = ((android.view.ViewGroup) offline.findViewById(R.id.downloaded_course_list)).getChildAt(0);
        assertEquals("剩余", ((TextView) row.findViewById(R.id.tv_info)).getText().toString().substring(0, 2));
        // Rows are tapped through the parent of their name view.
        Wait.tap((View) row.findViewById(R.id.tv_name).getParent());
        Intent chapters = shadowOf(offline).getNextStartedActivity();
        assertEquals(12, chapters.getIntExtra("courseId", 0));

        RkOffLineDownloadChapterActivity list = Robolectric.buildActivity(RkOffLineDownloadChapterActivity.class, chapters).setup().get();
        android.view.ViewGroup chapterList = list.findViewById(R.id.chapter_list);
        // Only chapter 1 is listed here, since chapter 2 has not finished.
        Wait.until(() -> chapterList.getChildCount() == 1);
        Wait.tap((View) chapterList.getChildAt(0).findViewById(R.id.tv_name).getParent());
        Intent replay = shadowOf(list).getNextStartedActivity();
        assertEquals(Rk46LiveReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertTrue(replay.getBooleanExtra("is_local", false));
        // The replay is opened as a local one, using the stored folder of chapter 1.
        assertEquals("/data/rk/12_1", ((Rk46LocalParams) replay.getParcelableExtra("local_params")).getFilePath());
    }

    @Test
    public void managerDeletesExpiredChaptersAndFollowsProgress() {
        RkChapterEntity expired = chapter(1, "第一章", 1, 0);
        expired.setTotalSize(100);
        // Chapter 1 expired in 2000 and chapter 2 runs to 2099. Opening the manager must delete
        // chapter 1 at once, leaving one row.
        expired.setExpiryTime("2000-01-01 00:00:00");
        RkChapterDao.getInstance(app).saveChapter(expired);
        RkChapterEntity running = chapter(2, "第二章", 1, 0);
        running.setTotalSize(100);
        running.setExpiryTime("2099-01-01 00:00:00");
        RkChapterDao.getInstance(app).saveChapter(running);
        RkDownloadManagerActivity manager = Robolectric.buildActivity(RkDownloadManagerActivity.class).setup().get();
        assertNull(RkChapterDao.getInstance(app).getChapter("1001", "12", "1"));
        android.view.ViewGroup rows = manager.findViewById(R.id.download_recycleview);
        Wait.until(() -> rows.getChildCount() == 1);

        // The task's tag 12_2 names course 12, chapter 2, which is the row left in the list.
        com.liulishuo.okdownload.DownloadTask task = new com.liulishuo.okdownload.DownloadTask.Builder(
                "https://lessons.example/z/12_2.zip", app.getFilesDir().getPath(), "12_2.zip").build();
        task.setTag("12_2");
        // 2097152 of 4194304 bytes are 2 and 4 times 1048576, shown as 2.0M/4.0M.
        EventBus.getDefault().post(new com.elnoren.mobile.rklive.event.DownloadProgressEvent(task, 2097152, 4194304));
        Wait.until(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.tv_info)).getText().toString().equals("2.0M/4.0M"));
    }
}
