/*
 * Exercises the notice editor's draft flow: leaving a filled editor offers a popup whose second
 * choice stores a draft, a stored draft reopened in edit mode comes back prefilled and is posted
 * to the update endpoint, and a draft opened from the draft list is either saved back over itself
 * or, once sent, dropped from the list. Each test starts and clears the stubbed backend, signs in
 * through NotifyTests (which also drops the cached notice-store singletons), and empties the
 * static selectedPersons list, because that list outlives activity instances and tests. Stubbed
 * replies are registered before the step that sends the request, and requests are counted
 * afterwards.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeDraftEditTest {

    @Test
    public void aSavedDraftReopensForEditAndTheEditIsPosted() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("u1", "1001");
        // selectedPersons is static, so receivers chosen in an earlier test would otherwise still
        // be present here.
        CreateNoticeActivity2.selectedPersons.clear();
        CreateNoticeActivity2 activity = Robolectric.buildActivity(CreateNoticeActivity2.class).setup().get();
        // With no title, content or receiver, back closes the editor at once, without the save
        // popup seen further down.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(CreateNoticeActivity2.class).setup().get();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("7");
        person.setPuid("3003");
        person.setName("李四");
        // The receiver goes into the static list rather than into this activity; nothing clears
        // the list afterwards, so the same entry is still there when the draft is reopened below.
        CreateNoticeActivity2.selectedPersons.addItem(person);
        ((EditText) activity.findViewById(R.id.etTitle)).setText("春游");
        ((EditText) activity.findViewById(R.id.etContent)).setText("周五八点集合");
        // Because the editor now has content, back shows a popup instead of closing; its child at
        // index 1 is the choice that stores the draft and finishes, as the next assertions
        // confirm.
        activity.onBackPressed();
        LinearLayout choices = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Wait.tap(choices.getChildAt(1));
        assertTrue(activity.isFinishing());
        // The draft just stored is the first in the store, and its title shows the text fields
        // were copied into it.
        NoticeInfo draft = DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication()).getDrafts().get(0);
        assertEquals("春游", draft.getTitle());

        // Registered before the edited editor opens, because the send that hits this endpoint only
        // happens after the title is changed below.
        Backend.reply("notice.edu-platform.example/apis/notice/updateNotice", "{\"result\":1,\"msg\":\"修改成功\",\"data\":{\"id\":501,\"title\":\"秋游\"}}");
        // Gives the draft a server id and code, as a posted notice has, before it is parcelled
        // into the edit-mode intent.
        draft.setId(501);
        draft.setIdCode("abc");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoticeActivity2.class)
                .putExtra(ChatModes.EXTRA_FROM_TYPE, ChatModes.TYPE_EDIT_NOTICE).putExtra("noticeInfo", draft);
        // In edit mode the editor fills its fields from the parcelled notice, which the title
        // check on the next lines proves.
        activity = Robolectric.buildActivity(CreateNoticeActivity2.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.etTitle);
        assertEquals("春游", title.getText().toString());
        assertEquals("李四", CreateNoticeActivity2.selectedPersons.list_person.get(0).getName());
        title.setText("秋游");
        Wait.tap(activity.findViewById(R.id.tvSend));
        CreateNoticeActivity2 edited = activity;
        // Sending finishes asynchronously, so the test polls until the editor is closing before
        // reading its result.
        Wait.until(edited::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edited).getResultCode());
        // The edited notice is handed back to the caller under the same "noticeInfo" key that was
        // used to open the editor.
        NoticeInfo reply = shadowOf(edited).getResultIntent().getParcelableExtra("noticeInfo");
        assertEquals("秋游", reply.getTitle());
        // Exactly one update request is sent for one tap on send.
        assertEquals(1, Backend.requests("/apis/notice/updateNotice").size());
    }

    @Test
    public void aTappedDraftOpensInTheEditorAndIsSavedBackIntoItself() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("u1", "1001");
        CreateNoticeActivity2.selectedPersons.clear();
        DraftNoticeDao drafts = DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication());
        NoticeInfo draft = new NoticeInfo();
        // The draft is stored with a uu_id, and its creator puid 1001 matches the puid passed to
        // signIn, so the list for this account shows it.
        draft.setUu_id("d-1");
        draft.setTitle("春游");
        draft.setContent("周五八点集合");
        draft.setCreaterPuid(1001);
        drafts.saveDraft(draft);
        NoticeDraftListActivity list = Robolectric.buildActivity(NoticeDraftListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // The list loads its rows asynchronously, so the test waits for a non-empty adapter before
        // clicking.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);

        // Clicking row 0 with a null view starts the editor; Robolectric records the started
        // intent instead of launching it, so the next line builds the editor from that intent.
        rows.performItemClick(null, 0, 0);
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeActivity2.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText title = editor.findViewById(R.id.etTitle);
        assertEquals("春游", title.getText().toString());
        title.setText("秋游");
        editor.onBackPressed();
        LinearLayout choices = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 of the popup is the same save-draft choice used in the first test.
        Wait.tap(choices.getChildAt(1));

        // Still one draft with the new title: saving an opened draft replaces that entry instead
        // of adding a second one.
        assertEquals(1, drafts.getDrafts().size());
        assertEquals("秋游", drafts.getDrafts().get(0).getTitle());
    }

    @Test
    public void aDraftSentFromTheListLeavesItAtOnce() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("u1", "1001");
        CreateNoticeActivity2.selectedPersons.clear();
        // The draft has no server id, so sending it goes to the create endpoint, which is stubbed
        // here.
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":1,\"data\":{\"id\":501,\"idCode\":\"abc\"}}");
        NoticeInfo draft = new NoticeInfo();
        draft.setUu_id("d-2");
        draft.setTitle("春游");
        draft.setContent("周五八点集合");
        draft.setCreaterPuid(1001);
        DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication()).saveDraft(draft);
        NoticeDraftListActivity list = Robolectric.buildActivity(NoticeDraftListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);

        rows.performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeActivity2.class, opened).setup().get();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("7");
        person.setPuid("3003");
        person.setName("李四");
        // The receiver is added after the editor opens; the editor reads it from the static list
        // when sending.
        CreateNoticeActivity2.selectedPersons.addItem(person);
        Wait.tap(editor.findViewById(R.id.tvSend));
        Wait.until(editor::isFinishing);
        assertEquals(1, Backend.requests("/apis/notice/createNotice").size());
        // Robolectric does not pass the editor's result back on its own, so the test hands it to
        // the list as if the editor had returned.
        shadowOf(list).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The list's adapter is wrapped in a HeaderViewListAdapter; the wrapped count of zero
        // shows the sent draft left the list on receiving the result, with no reload.
        assertEquals(0, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }
}
