/*
 * Robolectric tests drive ForwardActivity through its forward options. Each test builds the
 * activity from an intent that carries a mode, a SourceData and attachments, calls one option
 * handler directly, and then checks the clipboard, toasts, started activities, result intents,
 * dialogs or the requests recorded by Backend. setUp stores a signed-in account before every test,
 * so handlers that need a login go ahead; one test clears that account to reach the login path.
 * The collection tests also call ResourceTests.setUp and wait until ResourceLoader returns a
 * folder before they act.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.SelectChatSearchActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.ui.ConversationOpener;
import com.elnoren.mobile.resource.ResourceLoader;
import com.elnoren.mobile.resource.ResourceTests;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyAccountActions;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.widget.SwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the application context and the shadows that later read toasts,
 * dialogs, clipboard contents and started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {

    /**
     * The application context is used for intents, preferences and the clipboard service, so every
     * lookup in a test goes through the same application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The two hosts started here are the ones the contribute and reader-bind tests later
        // register replies under.
        Backend.start("los.readerhub.example", "mooc1-api.studyhub.example");
        Backend.reset();
        // commit writes synchronously, so the init call on the next line already sees the account.
        // Its uid 1001 also names the "1001_forward_params" preferences that the sort test reads.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
    }

    /**
     * setup() runs the activity through create, start and resume, so an activity that rejects its
     * input has already finished when this returns; tests check that with isFinishing. With no
     * attachments passed, the varargs give an empty list, not null.
     */
    private ForwardActivity open(int mode, SourceData source, Attachment... attachments) {
        Intent intent = new Intent(context, ForwardActivity.class)
                .putExtra(ForwardActivity.FORWARD_MODE_KEY, mode)
                .putExtra(ForwardActivity.SOURCE_DATA_KEY, source)
                .putParcelableArrayListExtra(ForwardActivity.ATTACHMENTS_KEY, new ArrayList<>(Arrays.asList(attachments)));
        return Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
    }

    /**
     * The URL is pasted into the JSON unescaped, so it must not contain quotes or backslashes, or
     * Gson fails to parse it.
     */
    private static Attachment page(String url) {
        return JsonHelper.getGson().fromJson("{\"attachmentType\":25,\"att_web\":{\"title\":\"新闻\",\"url\":\"" + url + "\"}}", Attachment.class);
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text exactly, or
     * null when none does. Buttons extend TextView, so they match too.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String clipboard() {
        // When nothing was copied, getPrimaryClip is null and this throws, so a handler that skips
        // copying fails here rather than at the assertEquals.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aCloudFileShowsTheMainOptionsAndItsHistoryAndAnUnknownSourceCloses() {
        // Writes one history entry before the activity opens, so the history list has a real row
        // to load.
        new ConversationOpener().addHistory(context, 2, "-1", "默认笔记本");
        SourceData source = JsonHelper.getGson().fromJson("{\"sourceType\":18,\"cloudDiskFile\":{\"name\":\"报告.pdf\",\"resid\":\"r1\"}}", SourceData.class);
        ForwardActivity activity = open(0, source);
        SwipeListView list = activity.findViewById(R.id.lvHistory);
        // History loads off the main thread, so this waits until the adapter holds more items than
        // its headers and footers, meaning at least one real row.
        Wait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Real rows start right after the headers, so position getHeaderViewsCount() is the first
        // history entry.
        assertEquals("默认笔记本", ((ForwardHistory) list.getItemAtPosition(list.getHeaderViewsCount())).getName());
        // Relies on the second visible child holding the main option row, whose first child lays
        // out the four labels in the order asserted below.
        ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(0);
        assertEquals(Arrays.asList("笔记", "小组", "消息", "站内信"), Arrays.asList(((TextView) row.getChildAt(0)).getText().toString(),
                ((TextView) row.getChildAt(1)).getText().toString(), ((TextView) row.getChildAt(2)).getText().toString(),
                ((TextView) row.getChildAt(3)).getText().toString()));
        Wait.started();
        // Tapping the third label should start SelectChatSearchActivity, read back as the first
        // started activity.
        Wait.tap(row.getChildAt(2));
        assertEquals(SelectChatSearchActivity.class.getName(), Wait.started().get(0));

        // openItem swipes the first history row open to show its actions; after the pin tap, the
        // same entry is expected to appear with the pinned prefix.
        list.openItem(list.getHeaderViewsCount());
        Wait.tap(find(list, "置顶"));
        Wait.until(() -> find(list, "[置顶] 默认笔记本") != null);
        list.openItem(list.getHeaderViewsCount());
        // The hide action asks for confirmation in a dialog instead of removing the row at once,
        // so the test looks for the question in the latest dialog.
        Wait.tap(find(list, "不显示"));
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "真的要取消显示这条记录吗?") != null);

        // A source type the activity has no handling for makes it finish during setup.
        SourceData unknown = new SourceData();
        unknown.setSourceType(99);
        assertTrue(open(0, unknown).isFinishing());
        // With the account cleared and StudyAccountActions installed, opening even a valid source
        // finishes the activity and starts LoginActivity instead.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
        AccountManager.getInstance().init();
        AccountManager.getInstance().setAccountActions(new StudyAccountActions(RuntimeEnvironment.getApplication()));
        assertTrue(open(0, source).isFinishing());
        assertEquals(LoginActivity.class.getName(), Wait.started().get(0));
    }

    @Test
    public void copyLinkAddsTheAppIdAndWechatWithoutALinkFails() {
        // The URL already has a query, so the copied link gets "&appId=1000" appended; the note
        // case later has no query and gets "?appId=1000".
        ForwardActivity activity = open(1, new SourceData(), page("https://news.example/a?id=1"));
        activity.onCopyLink();
        assertEquals("https://news.example/a?id=1&appId=1000", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // onSendEmail still starts a chooser even though copying already finished the activity.
        activity.onSendEmail();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // With no attachment there is nothing to share, so the WeChat option shows the failure
        // toast, sets RESULT_CANCELED and finishes.
        ForwardActivity none = open(1, new SourceData());
        none.onWechat();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(none.isFinishing());
    }

    @Test
    public void copyLinkGivesACloudFileItsViewerAndANoteItsShareAddress() {
        // The copied viewer link is built from objectId "o7", not from resid "r1".
        SourceData file = JsonHelper.getGson().fromJson("{\"sourceType\":18,\"cloudDiskFile\":{\"name\":\"报告.pdf\",\"resid\":\"r1\",\"objectId\":\"o7\"}}", SourceData.class);
        open(0, file).onCopyLink();
        assertEquals("http://cloud.studyhub.example/view/fileview?objectid=o7&appId=1000", clipboard());
        Attachment note = JsonHelper.getGson().fromJson("{\"attachmentType\":2,\"att_note\":{\"title\":\"笔记\",\"shareUrl\":\"https://note.example/share/n1\"}}", Attachment.class);
        open(1, new SourceData(), note).onCopyLink();
        assertEquals("https://note.example/share/n1?appId=1000", clipboard());
    }

    @Test
    public void theOrderScreenListsTheOtherOptionsAndItsPickIsStoredAndRun() {
        ForwardActivity activity = open(1, new SourceData(), page("https://news.example/b"));
        // The sort screen is started for a result; its intent is kept so the same one can be
        // handed back in receiveResult.
        activity.onOptionSort();
        Intent sortIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForwardOptionSortActivity sort = Robolectric.buildActivity(ForwardOptionSortActivity.class, sortIntent).setup().get();
        ListView list = sort.findViewById(R.id.listView);
        assertEquals("通知", ((ForwardOption) list.getItemAtPosition(0)).getOption());
        // The copy option's position is not fixed, so it is found by scanning. If the label were
        // missing, the loop would run past the end and throw.
        int copy = 0;
        while (!"复制链接".equals(((ForwardOption) list.getItemAtPosition(copy)).getOption())) {
            copy++;
        }
        // The click is performed with a null view; the sort screen answers by putting the chosen
        // ForwardOption in its result under "option".
        list.performItemClick(null, copy, copy);
        assertEquals("复制链接", ((ForwardOption) shadowOf(sort).getResultIntent().getParcelableExtra("option")).getOption());

        // Delivering that result makes ForwardActivity run the chosen option at once and save the
        // new order in the per-user preferences.
        shadowOf(activity).receiveResult(sortIntent, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        assertEquals("https://news.example/b?appId=1000", clipboard());
        assertTrue(context.getSharedPreferences("1001_forward_params", Context.MODE_PRIVATE).getString("sorted_options", "").contains("复制链接"));
    }

    @Test
    public void contributeQrCodeAndReaderBindGiveTheirResults() {
        // The reply is registered before the activity opens, so the contribute POST gets result 1
        // and the success toast follows.
        Backend.reply("mooc1-api.studyhub.example/api/special/contribute", "{\"result\":1}");
        ForwardActivity contribute = open(1, new SourceData(), page("https://news.example/c"));
        contribute.onTopic();
        // The request runs asynchronously, so the test waits for the activity to finish before it
        // reads the toast and the recorded request.
        Wait.until(contribute::isFinishing);
        assertEquals("投稿成功了", ShadowToast.getTextOfLatestToast());
        assertEquals("POST", Backend.requests("/api/special/contribute").get(0).method);

        // Without an attachment, the QR screen has no content, so it finishes during its own setup
        // and shows the failure toast.
        ForwardActivity qr = open(1, new SourceData());
        qr.onQrCode();
        Intent qrIntent = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertTrue(Robolectric.buildActivity(ForwardForQRCodeActivity.class, qrIntent).setup().get().isFinishing());
        assertEquals("生成二维码失败！", ShadowToast.getTextOfLatestToast());

        // The aid "mooc_123" should reach the forward request as course_id "123", so the part up
        // to the underscore is dropped.
        Attachment book = JsonHelper.getGson().fromJson("{\"attachmentType\":3,\"att_subject\":{\"aid\":\"mooc_123\",\"subjectTitle\":\"三体\"}}", Attachment.class);
        // A positive bind check leads straight to the forward request, whose reply then gives the
        // success toast.
        Backend.reply("los.readerhub.example/api/reader/bind/check", "{\"data\":{\"status\":true}}");
        Backend.reply("los.readerhub.example/api/reader/book/forward", "{\"data\":{\"status\":true}}");
        ForwardActivity bound = open(1, new SourceData(), book);
        bound.onMagazineBind();
        Wait.until(bound::isFinishing);
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        String body = Backend.requests("/api/reader/book/forward").get(0).body;
        assertTrue(body, body.contains("\"course_id\":\"123\"") && body.contains("\"title\":\"三体\""));

        // Replacing the reply with status false makes the same handler show a confirmation dialog
        // to bind an account instead of forwarding.
        Backend.reply("los.readerhub.example/api/reader/bind/check", "{\"data\":{\"status\":false}}");
        ForwardActivity unbound = open(1, new SourceData(), book);
        unbound.onMagazineBind();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "还没有绑定读书账号，现在去绑定吗？") != null);
    }

    @Test
    public void aCloudFileIsCopiedIntoAPickedFolderOnceThenCountsAsCollected() throws Exception {
        // The wait ensures ResourceLoader already holds folder f2, so the picker dialog opens at
        // once with entries.
        ResourceTests.setUp();
        Backend.start("resource.example");
        Backend.reply("resource.example/apis/resource/add", "{\"result\":1,\"msg\":\"已添加\"}");
        Wait.until(() -> ResourceLoader.getInstance(context).getResource("100000017", "f2") != null);
        SourceData source = JsonHelper.getGson().fromJson("{\"sourceType\":18,\"cloudDiskFile\":{\"name\":\"报告.pdf\",\"resid\":\"r9\"}}", SourceData.class);
        ForwardActivity activity = open(0, source);
        activity.onSaveToCollection();
        // Picking position 1 should send cfid "8" in the add request, and the reply's msg becomes
        // the toast.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Wait.until(activity::isFinishing);
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        // The result intent reports the file's resid as aid, together with the target string.
        assertEquals("r9", shadowOf(activity).getResultIntent().getStringExtra("aid"));
        assertEquals("shufang", shadowOf(activity).getResultIntent().getStringExtra("target"));
        assertEquals("8", Backend.requests("/apis/resource/add").get(0).form.get("cfid"));

        // Saving the same resid a second time only shows the already-collected toast; no picker is
        // asserted.
        open(0, source).onSaveToCollection();
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWebPageIsSavedIntoAPickedCollectionFolder() throws Exception {
        ResourceTests.setUp();
        Backend.start("resource.example");
        Backend.reply("resource.example/apis/resource/add", "{\"result\":1,\"msg\":\"已添加\"}");
        Wait.until(() -> ResourceLoader.getInstance(context).getResource("100000017", "f2") != null);
        ForwardActivity activity = open(0, JsonHelper.getGson().fromJson(
                "{\"sourceType\":25,\"attWebPage\":{\"title\":\"新闻\",\"url\":\"https://news.example/a\"}}", SourceData.class));
        activity.onSaveToCollection();
        // The picker is an AlertDialog with a title, so its list view can be clicked directly.
        assertEquals("收藏到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Wait.until(activity::isFinishing);
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        String form = Backend.requests("/apis/resource/add").get(0).form.toString();
        // The form is checked as a whole string, so only the presence of the id and the page URL
        // is asserted, not which fields carry them.
        assertTrue(form, form.contains("100000015") && form.contains("https://news.example/a"));
    }

    @Test
    public void aLiveSharesWebPageIsSavedIntoTheCollection() throws Exception {
        ResourceTests.setUp();
        Backend.start("resource.example");
        Backend.reply("resource.example/apis/resource/add", "{\"result\":1,\"msg\":\"已添加\"}");
        Wait.until(() -> ResourceLoader.getInstance(context).getResource("100000017", "f2") != null);
        SourceData share = new SourceData();
        // Source type 9 carries its page in the chat attachment rather than in attWebPage, yet it
        // is still saved with the page's URL.
        share.setSourceType(9);
        share.setChatAttachment(page("https://lessons.example/live/view"));
        ForwardActivity activity = open(0, share);
        activity.onSaveToCollection();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Wait.until(activity::isFinishing);
        String form = Backend.requests("/apis/resource/add").get(0).form.toString();
        assertTrue(form, form.contains("100000015") && form.contains("https://lessons.example/live/view"));
    }

    @Test
    public void theFirstSaveAfterANewInstallWaitsForTheFoldersAndNoneSpeaksOfTheCollection() throws Exception {
        // No wait on ResourceLoader here, so the picker only shows once the folders arrive, with
        // two entries.
        ResourceTests.setUp();
        ForwardActivity activity = open(0, JsonHelper.getGson().fromJson(
                "{\"sourceType\":25,\"attWebPage\":{\"title\":\"新闻\",\"url\":\"https://news.example/a\"}}", SourceData.class));
        activity.onSaveToCollection();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

        // Fresh resource state plus an empty folder list reply leaves nothing to pick, so only a
        // toast appears.
        ResourceTests.setUp();
        Backend.reply("home.example/apis/resource/list", "{\"result\":1,\"list\":[]}");
        // Reuses the SourceData parcelled into the first activity's intent.
        open(0, activity.getIntent().getParcelableExtra(ForwardActivity.SOURCE_DATA_KEY)).onSaveToCollection();
        Wait.until(() -> "收藏里没有可收藏到的文件夹".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCourseOptionOpensTheCourseList() {
        ForwardActivity activity = open(1, new SourceData(), page("https://news.example/d"));
        activity.onOptionSort();
        Intent sortIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForwardOptionSortActivity sort = Robolectric.buildActivity(ForwardOptionSortActivity.class, sortIntent).setup().get();
        ListView list = sort.findViewById(R.id.listView);
        // Same scan as in the copy test, this time for the course option.
        int course = 0;
        while (!"课程".equals(((ForwardOption) list.getItemAtPosition(course)).getOption())) {
            course++;
        }
        list.performItemClick(null, course, course);
        // The course option does not act at once; it starts ForwardCourseActivity for a result.
        shadowOf(activity).receiveResult(sortIntent, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        assertEquals(ForwardCourseActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
