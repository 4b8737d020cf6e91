/*
 * Tests the activity that resolves a book link through an HTTP service and hands the result back.
 * setUp starts Backend for the book host and makes binding the http service action return a real
 * HttpAsyncServiceImpl created by Robolectric, so the activity's request travels through that
 * service to Backend. request() builds the activity with the book link and a reader action and
 * waits until it finishes. After that, the result code, result intent and any started reader
 * activity can be read.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.elnoren.dao.BookDao;
import com.elnoren.http.module.HttpAsyncServiceImpl;
import com.elnoren.mobile.Wait;
import com.elnoren.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PathRequestActivityTest {

    /**
     * The ssid and usestyle in this query are what the assertions expect back in the request body
     * and the result extras.
     */
    private static final String BOOK = "http://pds.example/path/open?ssid=12345678&usestyle=1";

    @Before
    public void setUp() throws Exception {
        Backend.start("pds.example");
        Backend.reset();
        // the device binds the manifest's http service
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and its binder registered against this intent, so a matching
        // bindService call receives that binder.
        Intent bind = new Intent(StoragePaths.httpAsyncServiceAction).setPackage(app.getPackageName());
        Service service = Robolectric.buildService(HttpAsyncServiceImpl.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, HttpAsyncServiceImpl.class), service.onBind(bind));
    }

    private ShadowActivity request() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PathRequestActivity.class)
                .putExtra("bookProtocal", BOOK).putExtra("readerAction", "com.elnoren.action.READ_BOOK");
        PathRequestActivity activity = Robolectric.buildActivity(PathRequestActivity.class, intent).setup().get();
        // Waits on isFinishing rather than a fixed delay; both the success and the server-error
        // tests rely on the activity finishing.
        Wait.until(activity::isFinishing);
        return shadowOf(activity);
    }

    @Test
    public void aBookIsResolvedStoredAndOpenedInTheReader() {
        Backend.reply("pds.example/path/open", "<Response><SSID>12345678</SSID><BookName>Physics</BookName>"
                + "<Author>Li</Author><Pages>120</Pages></Response>");
        ShadowActivity activity = request();

        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        Intent result = activity.getResultIntent();
        // usestyle=1 from the link's query must come back as an int extra.
        assertEquals(1, result.getIntExtra("usestyle", 0));
        assertEquals(BOOK, result.getStringExtra("bookProtocal"));
        assertEquals("Physics", ((PathResponse) result.getSerializableExtra("response")).getBookName());
        String body = Backend.requests("/path/open").get(0).body;
        // The request body is XML carrying the ssid and an Open operation.
        assertTrue(body, body.contains("<SSID>12345678</SSID>") && body.contains("<Operation>Open</Operation>"));
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.elnoren.action.READ_BOOK", reader.getAction());
        assertEquals("12345678", reader.getStringExtra("ssid"));
        // The book must also be recorded in BookDao under its ssid.
        assertTrue(new BookDao(RuntimeEnvironment.getApplication()).exist("12345678"));
    }

    @Test
    public void theRequestGoesOutOnceTheHttpServiceIsBoundNotAfterTheFiveSecondWait() {
        long start = System.currentTimeMillis();
        request();
        // Staying under 4000 ms leaves margin below the five-second wait named in the test, so
        // passing means the request went out as soon as the binding arrived.
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    @Test
    public void aServerErrorIsToastedAndReturnedAsItsCode() {
        // No reply is registered for the path here; the test expects result code 500 and a toast
        // with the server-error text.
        ShadowActivity activity = request();

        assertEquals(500, activity.getResultCode());
        Wait.until(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
