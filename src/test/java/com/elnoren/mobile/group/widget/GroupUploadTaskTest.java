/*
 * Tests of GroupUploadTask. The upload helper registers a callback that keeps whatever
 * onPostExecute delivers, runs the task with the upload URL and a file path, and waits for that
 * value. One test posts a real temporary file and checks both the parsed Response<Group> and that
 * the body went out as multipart. The other passes a path that does not exist and expects a failed
 * response with no request sent.
 */
package com.elnoren.mobile.group.widget;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;
import com.fanzhou.task.AsyncTaskCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupUploadTaskTest {

    /**
     * A one-slot array lets the anonymous callback and the Wait lambda share the result; JUnit
     * makes a new test instance, and so a fresh array, for each test.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
    }

    private Response<Group> upload(String path) {
        GroupUploadTask task = new GroupUploadTask(RuntimeEnvironment.getApplication());
        task.setListener(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object o) {
                result[0] = o;
            }

            @Override
            public void onUpdateProgress(Object o) {
            }
        });
        // The task takes the URL first and the file path second.
        task.execute("http://group.api.example/apis/group/uploadLogo", path);
        // Polls until onPostExecute has stored a non-null result.
        Wait.until(() -> result[0] != null);
        return (Response<Group>) result[0];
    }

    @Test
    public void aFileIsPostedAndTheReplyParsed() throws Exception {
        File file = File.createTempFile("logo", ".png");
        // Three bytes give the upload a non-empty file to send.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The reply's result 1 should make isResult() true, and data.id "7" becomes the Group's
        // id.
        Backend.reply("group.api.example/apis/group/uploadLogo", "{\"result\":1,\"msg\":\"ok\",\"data\":{\"id\":\"7\"}}");
        Response<Group> response = upload(file.getPath());
        assertTrue(response.isResult());
        assertEquals("7", response.getData().getId());
        // The recorded body of the first upload request must start with "<multipart".
        assertTrue(Backend.requests("/apis/group/uploadLogo").get(0).body.startsWith("<multipart"));
    }

    @Test
    public void aMissingFileSendsNothingAndFails() {
        Response<Group> response = upload("/no/such/file.png");
        assertFalse(response.isResult());
        // No recorded request shows that the task failed before sending anything.
        assertEquals(0, Backend.requests("/apis/group/uploadLogo").size());
    }
}
