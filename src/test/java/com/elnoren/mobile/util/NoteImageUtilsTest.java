/*
 * Robolectric tests for NoteImageUtils uploads against a stubbed upload.example. The shared
 * callback writes either the returned URL list or an error:-prefixed message into the one-slot
 * outcome array. Tests poll that slot with Wait.until and reset it to null between calls. image()
 * writes real PNG files to the cache directory, so the upload code reads actual files from disk.
 */
package com.elnoren.mobile.util;

import android.graphics.Bitmap;

import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteImageUtilsTest {

    /**
     * One-slot holder the anonymous callback can write into; null means no callback has run yet.
     */
    private final Object[] outcome = new Object[1];

    private final NoteImageUtils.UploadCallback callback = new NoteImageUtils.UploadCallback() {
        @Override
        public void onSuccess(List<String> imageUrls) {
            outcome[0] = imageUrls;
        }

        @Override
        public void onError(String error) {
            outcome[0] = "error:" + error;
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.start("upload.example");
        Backend.reset();
    }

    private String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 20x10 ARGB bitmap compressed to PNG at quality 100.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void pathsWithoutAStoredUrlGoInOneRequestAndUrlsComeBackInPathOrder() throws Exception {
        String a = image("a.png");
        String b = image("b.png");
        // Only a is new here, so the reply lists a single URL.
        Backend.reply("upload.example/apis/upload/images", "{\"result\":1,\"data\":{\"list\":[\"https://img.example/a\"]}}");
        NoteImageUtils.uploadImages(RuntimeEnvironment.getApplication(), Arrays.asList(a), callback);
        Wait.until(() -> outcome[0] != null);
        assertEquals(Arrays.asList("https://img.example/a"), outcome[0]);

        outcome[0] = null;
        Backend.reply("upload.example/apis/upload/images", "{\"result\":1,\"data\":{\"list\":[\"https://img.example/b\"]}}");
        // This call passes b then a, and the reply holds only b's URL. The result still lists both
        // in path order, so a's earlier URL is reused and only b goes out, two requests in all.
        NoteImageUtils.uploadImages(RuntimeEnvironment.getApplication(), Arrays.asList(b, a), callback);
        Wait.until(() -> outcome[0] != null);
        assertEquals(Arrays.asList("https://img.example/b", "https://img.example/a"), outcome[0]);
        assertEquals(2, Backend.requests("/apis/upload/images").size());
    }

    @Test
    public void aFailedReplyOrNothingToSendIsAnError() {
        // The errorMsg of a result-0 reply becomes the error text after the error: prefix.
        Backend.reply("upload.example/apis/upload/images", "{\"result\":0,\"errorMsg\":\"太大了\"}");
        NoteImageUtils.uploadBitmap(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callback);
        Wait.until(() -> outcome[0] != null);
        assertEquals("error:太大了", outcome[0]);
        // The recorded body of a bitmap upload begins with the multipart marker.
        assertTrue(Backend.requests("/apis/upload/images").get(0).body.startsWith("<multipart"));

        // A null list fails with the empty-list message before this call returns, so no wait is
        // needed and no request is made.
        NoteImageUtils.uploadNoteImages(RuntimeEnvironment.getApplication(), null, callback);
        assertEquals("error:图片列表为空", outcome[0]);
    }

    @Test
    public void aReplyThatIsNotJsonIsAnError() throws Exception {
        // An HTML body cannot be parsed as JSON, so both the path upload and the bitmap upload
        // report an error.
        Backend.reply("upload.example/apis/upload/images", "<html>busy</html>");
        NoteImageUtils.uploadImages(RuntimeEnvironment.getApplication(), Arrays.asList(image("c.png")), callback);
        Wait.until(() -> outcome[0] != null);
        assertTrue(String.valueOf(outcome[0]).startsWith("error:"));

        outcome[0] = null;
        NoteImageUtils.uploadBitmap(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callback);
        Wait.until(() -> outcome[0] != null);
        assertTrue(String.valueOf(outcome[0]).startsWith("error:"));
    }
}
