/*
 * Tests VideoDownloader with replies set on Backend hosts. resolveAndDownload reads a JSON reply,
 * and its status and data decide whether the data URL is then fetched and saved. downloadFile
 * fetches a URL straight into the given directory. Each test passes the same callback, which
 * appends either the Result or the Throwable to results. So each test waits on the list size and
 * then reads the entry by index, and a second call in one test waits for size 2.
 */
package com.elnoren.mobile.player.web;

import com.elnoren.library.network.support.ResultCallback;
import com.elnoren.library.util.HashUtil;
import com.elnoren.mobile.Wait;
import com.fanzhou.loader.Result;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds Result and Throwable objects in arrival order; JUnit builds a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<>();
    private final ResultCallback<Result> callback = new ResultCallback<Result>() {
        @Override
        public void onResult(Result result) {
            results.add(result);
        }

        @Override
        public void onError(Throwable throwable) {
            results.add(throwable);
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.start("cdn.example", "mooc.example");
        Backend.reset();
    }

    @Test
    public void theRealAddressIsResolvedAndItsFileSaved() throws Exception {
        Backend.reply("mooc.example/api/video/real", "{\"status\":1,\"data\":\"http://cdn.example/v/b.mp4\"}");
        Backend.reply("cdn.example/v/b.mp4", "VIDEO-B");
        // The trailing separator matters, because the expected path is built by plain
        // concatenation of dir, the URL hash and ".mp4".
        String dir = folder.getRoot().getPath() + File.separator;
        new VideoDownloader().resolveAndDownload("https://mooc.example/api/video/real?id=7", dir, callback);
        Wait.until(() -> results.size() == 1);

        Result result = (Result) results.get(0);
        assertEquals(1, result.getStatus());
        // The file name is the hash of the resolved CDN URL from the data field, not of the API
        // URL with id=7, so the test can predict it.
        String path = dir + HashUtil.hash("http://cdn.example/v/b.mp4") + ".mp4";
        assertEquals(path, result.getData());
        assertEquals("VIDEO-B", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anotherStatusIsPassedOnAndAFailedRequestIsAnError() {
        // A status of 0 means no download happens: the Result is handed on with status 0 and the
        // msg text as its message.
        Backend.reply("mooc.example/api/video/real", "{\"status\":0,\"msg\":\"无权限\"}");
        new VideoDownloader().resolveAndDownload("https://mooc.example/api/video/real?id=8", folder.getRoot().getPath() + "/", callback);
        Wait.until(() -> results.size() == 1);
        assertEquals(0, ((Result) results.get(0)).getStatus());
        assertEquals("无权限", ((Result) results.get(0)).getMessage());

        new VideoDownloader().downloadFile("http://", folder.getRoot().getPath() + "/", callback);
        Wait.until(() -> results.size() == 2);
        assertTrue(results.get(1) instanceof Throwable);
    }

    @Test
    public void aFileTheServerDoesNotHaveIsAnError() {
        String dir = folder.getRoot().getPath() + File.separator;
        // No reply is registered for missing.mp4, so the fetch fails before anything is written.
        new VideoDownloader().downloadFile("http://cdn.example/v/missing.mp4", dir, callback);
        Wait.until(() -> results.size() == 1);
        assertTrue(results.get(0) instanceof Throwable);
    }

    @Test
    public void aFileThatCannotBeWrittenIsAnError() throws Exception {
        Backend.reply("cdn.example/v/c.mp4", "VIDEO-C");
        // newFile creates a regular file named cache, so dir names a path under a file; the body
        // arrives but cannot be written, and that alone must surface as an error.
        String dir = folder.newFile("cache").getPath() + File.separator;
        new VideoDownloader().downloadFile("http://cdn.example/v/c.mp4", dir, callback);
        Wait.until(() -> results.size() == 1);
        assertTrue(results.get(0) instanceof Throwable);
    }
}
