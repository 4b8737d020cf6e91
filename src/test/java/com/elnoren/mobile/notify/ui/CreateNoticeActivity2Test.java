/*
 * Exercises the notice composer: sending with and without success, picking copy receivers,
 * attaching a recent picture from the operation panel, filtering contacts, resending after a
 * partial refusal, opening the group picker with no groups, and starting a drag in the notice
 * list. Receivers live in static selections on CreateNoticeActivity2 that other screens fill in.
 * For that reason setUp clears selectedPersons before building a fresh composer, and write adds
 * one receiver there before it fills in the title and content. Tests that send first register a
 * createNotice reply on the stub, then tap send and check the recorded requests.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.chat.ui.EditorBar;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.NoticeErrorPopup;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.ArrayList;

import host.Backend;
import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateNoticeActivity2Test {

    /**
     * A fresh composer is built in setUp for each test.
     */
    private CreateNoticeActivity2 activity;

    @Before
    public void setUp() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("u1", "p1");
        // selectedPersons is static. Without this clear it would keep receivers from an earlier
        // test, and send would be clickable before write runs.
        CreateNoticeActivity2.selectedPersons.clear();
        activity = Robolectric.buildActivity(CreateNoticeActivity2.class).setup().get();
    }

    private void write(String title, String content) {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("7");
        person.setPuid("3003");
        person.setName("李四");
        // The puid 3003 is what later shows up in the upload param's topuids.
        CreateNoticeActivity2.selectedPersons.addItem(person);
        ((EditText) activity.findViewById(R.id.etTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.etContent)).setText(content);
    }

    @Test
    public void aNoticeWithReceiversIsSentAndClosesTheScreen() {
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":1,\"data\":{\"id\":501,\"idCode\":\"abc\"}}");
        TextView send = activity.findViewById(R.id.tvSend);
        // Send starts out unclickable because there is no receiver, title or content yet.
        assertFalse(send.isClickable());
        write("春游", "周五八点集合");
        assertTrue(send.isClickable());
        NoticeUploadParam param = activity.buildUploadParam();
        assertEquals("春游", param.getTitle());
        assertTrue(param.getTopuids().contains("3003"));
        // Two builds give the same uuid, so the uuid stays fixed for the screen and is not made
        // anew on each build.
        assertEquals(param.getUuid(), activity.buildUploadParam().getUuid());
        Wait.tap(send);
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A single tap sends exactly one createNotice request.
        assertEquals(1, Backend.requests("/apis/notice/createNotice").size());
    }

    @Test
    public void aRefusedSendShowsTheReasonAndStays() {
        // A result of 0 with an errorMsg makes the screen show that text as a toast and stay open.
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":0,\"errorMsg\":\"接收人无效\"}");
        write("春游", "周五八点集合");
        Wait.tap(activity.findViewById(R.id.tvSend));
        Wait.until(() -> "接收人无效".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copyReceiversArePickedFromTheCopyRowAndSent() {
        // copyRecipientSelection is also static, and only this test uses it, so it is cleared
        // here.
        CreateNoticeActivity2.copyRecipientSelection.clear();
        ArrayList<View> add = new ArrayList<>();
        ((ViewNoticeReceiver) activity.findViewById(R.id.view_receiver)).ccReceiverView.findViewsWithText(add, "添加", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(add.get(0).isShown());

        Wait.tap(add.get(0));
        // Tapping add starts the receiver picker, and getNextStartedActivity takes that intent off
        // the queue.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelReceiverScActivity.class.getName(), pick.getComponent().getClassName());
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid("8");
        person.setName("赵六");
        CreateNoticeActivity2.copyRecipientSelection.addItem(person); // as the picker does
        // Returning RESULT_OK with no data makes the composer read the static copy selection.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);

        write("春游", "周五八点集合");
        // Each copy receiver goes into the tocc list as a map that has a name key.
        assertEquals("赵六", activity.buildUploadParam().getToccList().get(0).get("name"));
    }

    /** A picture just taken is on the card and + opens the panel with it in the popup. */
    private void openPanelWithANewPicture() throws Exception {
        // The stub provider is registered under the MediaStore authority so that the panel's query
        // for recent pictures finds the file written below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "photo1.png"))) {
            // A 20x10 ARGB bitmap saved as PNG gives the card a real, decodable image.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Wait.tap(activity.findViewById(R.id.iv_operation));
        // The 400 ms idle lets delayed posts for the panel and its popup run before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void thePlusOpensThePanelWithANewPictureOnTheCard() throws Exception {
        openPanelWithANewPicture();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlOperaPanel).getVisibility());
        // The latest popup is an EditorBar, the one that shows the recent picture.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof EditorBar);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theTouchedRecentPictureIsSentWithTheNotice() throws Exception {
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":1,\"data\":{\"id\":501,\"idCode\":\"abc\"}}");
        write("春游", "周五八点集合");
        openPanelWithANewPicture();
        // Tapping the popup's image view picks the recent picture as the notice's attachment.
        Wait.tap(((EditorBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).imageView);
        Wait.tap(activity.findViewById(R.id.tvSend));
        Wait.until(activity::isFinishing);
        assertTrue(Backend.requests("/apis/notice/createNotice").get(0).form.get("file").startsWith("<file photo1.png "));
    }

    @Test
    public void aContactSearchShowsItsMatchesInTheList() {
        // This list is never attached to a window, so it is laid out by hand below.
        ListView list = new ListView(activity);
        ContactPersonAdapter adapter = new ContactPersonAdapter(activity);
        list.setAdapter(adapter);
        // Filtering runs asynchronously, so the test waits for the count instead of reading it at
        // once.
        adapter.getFilter().filter("张");
        Wait.until(() -> adapter.getCount() == 1);
        // Layout gives the list a 360x640 size so that it creates row views, and one match gives
        // one child.
        list.layout(0, 0, 360, 640);
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void anOptionPickedAfterARefusalIsSentWithTheNotice() {
        // A result of -1 opens a NoticeErrorPopup with options, where a result of 0 gives only a
        // toast.
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":-1,\"errorMsg\":\"部分接收人无效\"}");
        write("春游", "周五八点集合");
        Wait.tap(activity.findViewById(R.id.tvSend));
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof NoticeErrorPopup);
        ArrayList<View> option = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(option, "发送给其他人", View.FIND_VIEWS_WITH_TEXT);
        // The reply is replaced before the option is tapped, so the resend succeeds and the screen
        // closes.
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":1,\"data\":{\"id\":501,\"idCode\":\"abc\"}}");
        Wait.tap(option.get(0));
        Wait.until(activity::isFinishing);
        // The resend is the second request, and it carries filter=1.
        assertEquals("1", Backend.requests("/apis/notice/createNotice").get(1).form.get("filter"));
    }

    @Test
    public void theGroupPickerShowsWhenTheLoadedGroupsAreNone() throws Exception {
        // Group loads go to a second host, which is started here next to the notice host.
        Backend.start("group.api.example");
        Backend.reply("group.api.example/apis/group/getMyGroups", "{\"result\":1,\"list\":[]}");
        GroupManager manager = GroupManager.getInstance(activity);
        ArrayList<Object> heard = new ArrayList<>();
        // The listener records each notification, so a non-empty list means the refresh has
        // finished.
        manager.addListener(heard::add);
        manager.load(activity, GroupManager.LoadMode.REFRESH);
        Wait.until(() -> !heard.isEmpty());
        // The picker still opens a dialog when no groups were loaded.
        activity.openGroupPicker();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        manager.requestRefresh();
    }

    @Test
    public void aDragStartedAtAScreenPointStartsFromTheRowThere() {
        // Idling runs the pending layout so the list has its size and its position on screen.
        shadowOf(Looper.getMainLooper()).idle();
        CreateNoticeListView list = activity.findViewById(R.id.listView);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The holder starts at -2, a value no position takes, so a drop that never fires cannot
        // pass.
        int[] from = {-2};
        list.setDropListener((dragFrom, to) -> from[0] = dragFrom);
        // The start point is one pixel in from the list's left edge and one pixel above its bottom
        // edge, in screen coordinates.
        list.startDrag(java.util.Collections.singletonList(list), new android.graphics.Point(at[0] + 1, at[1] + list.getHeight() - 1));
        // ACTION_UP ends the drag and fires the drop listener.
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // The drag is expected to start from position 0.
        assertEquals(0, from[0]);
    }
}
