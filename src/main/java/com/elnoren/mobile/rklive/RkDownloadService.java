/*
 * Runs okdownload tasks for the chapters handed in through each start intent, keeping one task per
 * tag so duplicates are skipped. Each progress callback rewrites the chapter's row and posts a
 * progress event. On completion the zip is unpacked on its own thread, and the result returns to
 * the main thread, where the row is marked unzipped and the task is dropped. Cancels arrive as
 * StartDownloadEvent on EventBus, which is why the service registers in onCreate and unregisters
 * in onDestroy. The service stops itself only after an unzip leaves no task in the map.
 */
package com.elnoren.mobile.rklive;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.rklive.event.CancelDownloadEvent;
import com.elnoren.mobile.rklive.event.DownloadProgressEvent;
import com.elnoren.mobile.rklive.event.StartDownloadEvent;
import com.elnoren.mobile.rklive.event.UnzipFinishedEvent;
import com.elnoren.study.account.AccountManager;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Downloads the chosen chapters' zips (tag courseId_chapterId) into RkDownloadConfig.DOWNLOAD_DIR,
 * unpacks each into a folder of the tag's name and keeps tb_cc_chapter up to date. It tells the
 * screens on EventBus: DownloadProgressEvent, UnzipFinishedEvent, and CancelDownloadEvent after a
 * StartDownloadEvent with cancel set.
 */
public class RkDownloadService extends Service {

    /**
     * Maps each tag to its task. An entry lives from enqueue until cancel, error or the end of its
     * unzip, and while it lives the same chapter can't be enqueued again.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * Brings each unzip result back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // chapter_info carries the chapters, and download_info maps each chapter's tag to its zip
        // url.
        ArrayList<RkChapterEntity> chapters = intent.getParcelableArrayListExtra("chapter_info");
        Map<?, ?> urls = (Map<?, ?>) intent.getSerializableExtra("download_info");
        if (chapters == null || urls == null) {
            return START_NOT_STICKY;
        }
        for (RkChapterEntity chapter : chapters) {
            String tag = chapter.getTag();
            String url = (String) urls.get(tag);
            // A chapter with no url in the map is skipped. A tag already in tasks is still
            // downloading or unpacking, so starting again with the same chapter adds nothing.
            if (TextUtils.isEmpty(url) || tasks.containsKey(tag)) {
                continue;
            }
            // The zip is saved in the download folder as the tag plus ".zip", for example
            // 12_34.zip.
            DownloadTask task = new DownloadTask.Builder(url, RkDownloadConfig.DOWNLOAD_DIR, tag + ".zip").build();
            task.setTag(tag);
            tasks.put(tag, task);
            task.enqueue(listener);
        }
        // START_NOT_STICKY means the system won't recreate the service after killing it unless
        // start intents are pending, so unfinished tasks are not resumed here.
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onStartDownload(StartDownloadEvent event) {
        // Only the cancel form of the event is handled. Other StartDownloadEvents are ignored.
        if (!event.isCancel()) {
            return;
        }
        DownloadTask task = tasks.remove(event.getTag());
        if (task != null) {
            task.cancel();
        }
        // Posted even when no task had this tag, so screens can clear a chapter that was never
        // running.
        EventBus.getDefault().post(new CancelDownloadEvent(event.getTag()));
    }

    /** The saved row of the task's chapter, or null once it was deleted. */
    private RkChapterEntity findChapter(DownloadTask task) {
        // The tag "12_34" splits into course "12" and chapter "34". The row is looked up under the
        // signed-in account's puid.
        String[] ids = task.getTag().toString().split("_");
        return RkChapterDao.getInstance(this).getChapter(AccountManager.getInstance().getAccount().getPuid(), ids[0], ids[1]);
    }

    private void saveProgress(DownloadTask task, StatusUtil.Status status, long current, long total) {
        RkChapterEntity chapter = findChapter(task);
        if (chapter != null) {
            // Stores the okdownload status ordinal, which is never -1, so the chapter stops
            // counting as not downloaded.
            chapter.setDownloadStatus(status.ordinal());
            chapter.setCurrentSize(current);
            chapter.setTotalSize(total);
            // The saved path is the unpack folder, such as DOWNLOAD_DIR/12_34, not the zip file.
            chapter.setFilePath(new File(RkDownloadConfig.DOWNLOAD_DIR, task.getTag().toString()).getPath());
            RkChapterDao.getInstance(this).saveChapter(chapter);
        }
        // The progress event goes out even when the row is gone.
        EventBus.getDefault().post(new DownloadProgressEvent(task, current, total));
    }

    private final DownloadListener3 listener = new DownloadListener3() {
        @Override
        protected void started(@NonNull DownloadTask task) {
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            saveProgress(task, StatusUtil.Status.RUNNING, currentOffset, totalLength);
        }

        @Override
        protected void completed(@NonNull final DownloadTask task) {
            final String tag = task.getTag().toString();
            // If there is no file, both sizes are saved as 0.
            long total = task.getFile() != null ? task.getFile().length() : 0;
            saveProgress(task, StatusUtil.Status.COMPLETED, total, total);
            // Set before the unzip thread starts and cleared in onUnzipped, so the unpacking state
            // covers the whole unzip.
            UnzipStateChecker.setUnzipping(tag, true);
            // Unpacking runs off the callback thread, and only the boolean result is posted back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean unzipped = unzip(task.getFile(), new File(RkDownloadConfig.DOWNLOAD_DIR, tag));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUnzipped(task, unzipped);
                        }
                    });
                }
            }).start();
        }

        @Override
        protected void canceled(@NonNull DownloadTask task) {
            // Drops the task so the same chapter can be enqueued again. The row keeps its last
            // saved progress.
            tasks.remove(task.getTag().toString());
        }

        @Override
        protected void error(@NonNull DownloadTask task, @NonNull Exception e) {
            e.printStackTrace();
            // Same as a cancel: the task is dropped and the row keeps its last saved progress.
            tasks.remove(task.getTag().toString());
        }

        @Override
        protected void warn(@NonNull DownloadTask task) {
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
        }
    };

    private void onUnzipped(DownloadTask task, boolean unzipped) {
        String tag = task.getTag().toString();
        // Cleared whether or not the unzip worked.
        UnzipStateChecker.setUnzipping(tag, false);
        tasks.remove(tag);
        RkChapterEntity chapter = findChapter(task);
        // After a failed unzip or a deleted row, the row stays as saveProgress last left it, with
        // its unzip status unchanged, and no UnzipFinishedEvent is posted.
        if (unzipped && chapter != null) {
            chapter.setUnzipStatus(1);
            chapter.setStartDownload(0);
            RkChapterDao.getInstance(this).saveChapter(chapter);
            EventBus.getDefault().post(new UnzipFinishedEvent(tag));
        }
        // Checked after this tag is removed, so the last finished unzip stops the service. A
        // cancel or an error on its own doesn't stop it.
        if (tasks.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Returns false on the first IOException, including a missing zip. Entries written before the
     * failure stay in the folder.
     */
    private static boolean unzip(File zip, File folder) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File out = new File(folder, entry.getName());
                // Canonical paths resolve "..", so an entry such as "../x" lands outside the
                // folder, fails this test and ends the unzip with false. The separator suffix
                // keeps a sibling folder like "12_34b" from passing as inside "12_34".
                String base = folder.getCanonicalPath();
                String path = out.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries can come without directory entries before them, so the parent folders
                // are made here.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies the entry in 8 KB chunks until read signals its end.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
