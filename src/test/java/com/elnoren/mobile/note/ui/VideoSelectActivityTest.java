/*
 * Tests VideoSelectActivity and CompressActivity with a provider registered for the media store
 * authority. The provider lists two cache files, one of four bytes and one just over 200 MB.
 * Picking without compression returns the chosen path and refuses the big file. Picking with
 * compression starts the preview instead, whose confirm writes a new file under
 * VideoConfig.VIDEO_DIR and hands that path back through the picker. A transcode of a missing file
 * returns the original path.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.video.config.VideoConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectActivityTest {

    /**
     * Created in setUp; small is listed first and big second.
     */
    private File small;
    private File big;

    /** The device's videos, as the media store lists them for the sort asked. */
    public static class Videos extends ContentProvider {
        /**
         * Static so the test can set the rows before Robolectric creates the provider, and can
         * read the sort order after the screen has queried.
         */
        static String[] paths;
        static String sortOrder;

        public boolean onCreate() {
            return true;
        }

        /**
         * Records the requested sort order and returns a DATA column with one row per entry of
         * paths, in order; projection and selection are ignored, and paths must be set before any
         * query.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            sortOrder = sort;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * The screen only queries, so the remaining operations return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        small = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.mp4");
        // Four bytes, the length the compress test later expects of the written copy.
        java.nio.file.Files.write(small.toPath(), new byte[]{0, 0, 0, 24});
        big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
        // setLength sizes the file to 200 MB plus one byte without writing its contents, just over
        // the limit named in the refusal toast.
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(200L * 1024 * 1024 + 1);
        }
        Videos.paths = new String[]{small.getPath(), big.getPath()};
        // Routes the screen's media store queries to Videos.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Videos.class));
    }

    private VideoSelectActivity open(boolean compress) {
        return Robolectric.buildActivity(VideoSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoSelectActivity.class).putExtra("compress", compress)).setup().get();
    }

    @Test
    public void aVideoIsPickedNewestFirstAndTooBigOnesAreRefused() {
        VideoSelectActivity activity = open(false);
        // The screen asks for the newest videos first, by date_modified.
        assertEquals("date_modified desc", Videos.sortOrder);
        ListView list = activity.findViewById(R.id.lv);
        // Item 1 is the big file: it is refused with the toast and the screen stays; item 0 is
        // then returned under video_uri with RESULT_OK.
        shadowOf(list).performItemClick(1);
        assertEquals("视频文件需要小于200M", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(small.getPath(), shadowOf(activity).getResultIntent().getStringExtra("video_uri"));
    }

    @Test
    public void thePreviewsConfirmWritesTheVideoAndItsPathComesBack() {
        VideoSelectActivity activity = open(true);
        // With compress true, picking starts the preview with a video_path extra instead of
        // returning.
        shadowOf((ListView) activity.findViewById(R.id.lv)).performItemClick(0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(small.getPath(), preview.getStringExtra("video_path"));

        // The started intent is reused to build CompressActivity, as if the system had launched
        // it.
        CompressActivity compress = Robolectric.buildActivity(CompressActivity.class, preview).setup().get();
        compress.findViewById(R.id.tv_compress_sure).performClick();
        Wait.until(compress::isFinishing);
        String path = shadowOf(compress).getResultIntent().getStringExtra("videoPath");
        // The output is a VIDEO_ file ending in .mp4 under VIDEO_DIR, the same four bytes long as
        // the source.
        assertTrue(path, path.startsWith(new File(VideoConfig.VIDEO_DIR, "VIDEO_").getPath()) && path.endsWith(".mp4"));
        assertEquals(4, new File(path).length());

        // Passing the preview's result back makes the picker return the new path under video_uri.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, shadowOf(compress).getResultIntent());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("video_uri"));
    }

    @Test
    public void aFailedTranscodeReturnsTheOriginal() {
        // A path this test never creates, so the transcode fails and the screen must return that
        // same path.
        CompressActivity compress = Robolectric.buildActivity(CompressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompressActivity.class).putExtra("video_path", "/sdcard/gone.mp4")).setup().get();
        compress.findViewById(R.id.tv_compress_sure).performClick();
        Wait.until(compress::isFinishing);
        assertEquals("/sdcard/gone.mp4", shadowOf(compress).getResultIntent().getStringExtra("videoPath"));
    }
}
