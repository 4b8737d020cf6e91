/*
 * Opens JumpActivity with VIEW links of several schemes and checks where each is routed. open()
 * builds the activity from a link. signIn() stores an account with uid 1001 and reloads
 * AccountManager. Each test peeks at the newest started intent for its extras and uses
 * Wait.started() for the full order.
 */
package com.elnoren.mobile.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.clouddisk.ui.OtherCloudSaveActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private JumpActivity open(String link) {
        return Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private void signIn() {
        // commit() writes synchronously, so the stored account is in place before init() reads it.
        app.getSharedPreferences("account", 0).edit().putString("account", "{\"uid\":\"1001\"}").commit();
        AccountManager.getInstance().init();
    }

    @Test
    public void aThirdPartyLoginLinkWithNoAccountOpensLoginThenTheSignIn() {
        // signIn() is not called here, so init() runs with no stored account.
        AccountManager.getInstance().init();
        JumpActivity jump = open("cxstudy://login?code=abc");
        Intent signIn = shadowOf(app).peekNextStartedActivity();
        // The newest intent carries the link unchanged, so the sign-in screen receives the same
        // code.
        assertEquals("cxstudy://login?code=abc", signIn.getDataString());
        assertEquals(Arrays.asList(LoginActivity.class.getName(), ThirdPartyLoginActivity.class.getName()), Wait.started());
        assertTrue(jump.isFinishing());
    }

    @Test
    public void aSharedWebLinkOpensHomeAndThePage() {
        signIn();
        open("chaoxingshareback://sharebacktype=1&url=home.example%2Fpage&title=%E6%B4%BB%E5%8A%A8");
        WebViewerParams params = shadowOf(app).peekNextStartedActivity().getParcelableExtra("webViewerParams");
        assertEquals("http://home.example/page", params.getUrl());
        assertEquals("活动", params.getTitle());
        assertEquals(Arrays.asList(MainTabActivity.class.getName(), WebAppViewerActivity.class.getName()), Wait.started());
    }

    @Test
    public void aSharedTopicOpensTheTopicWithItsIds() {
        signIn();
        open("chaoxingshareback://sharebacktype=2&groupId=g7&topicId=42");
        Intent topic = shadowOf(app).peekNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), topic.getComponent().getClassName());
        // topicId arrives as the text 42 in the link and is read back from the args bundle as a
        // long.
        assertEquals(42L, topic.getBundleExtra("args").getLong("topicId"));
        assertEquals("g7", topic.getBundleExtra("args").getString("groupId"));
    }

    @Test
    public void aSharedFileIsHandedToTheCloudDiskAndAnUnknownLinkOpensTheApp() {
        signIn();
        open("file:///sdcard/Download/notes.pdf");
        Intent save = shadowOf(app).peekNextStartedActivity();
        assertEquals(OtherCloudSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("/sdcard/Download/notes.pdf", save.getStringExtra("filePath"));
        // Drains the started queue so the check below sees only what the unknown link starts.
        Wait.started();

        open("chaoxingshareback://sharebacktype=99");
        // A sharebacktype of 99 falls back to opening the home screen alone.
        assertEquals(Arrays.asList(MainTabActivity.class.getName()), Wait.started());
    }
}
