/*
 * Robolectric tests for the synchronized-class screens: creating, joining and running a class in
 * SyncClassActivity, broadcasting picked sources, listing slides and managing board pages. Backend
 * serves canned replies for one host, and the tests check the form or query fields each request
 * sent. Extras such as isSyning, userType, syncCode and helperPass put SyncClassActivity straight
 * into a running class. The same keys come back in the result intent when the user leaves with the
 * back key.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.syncClass.GridSourceActivity;
import com.selnevio.recordereditor.activity.syncClass.PptListActivity;
import com.selnevio.recordereditor.activity.syncClass.entity.PptItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncClassScreensTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notes.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
    }

    /**
     * The generic findViewById lets callers read a TextView by id without a cast.
     */
    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void aCreatedClassShowsItsCodeAndPassAndGoesBackWithTheState() {
        // The returned synccode "1234_5678" is split at the underscore: 1234 is shown as the class
        // code and 5678 as the helper pass.
        Backend.reply("notes.example/logserver/makeclasssynccode", "{\"statu\":true,\"data\":{\"synccode\":\"1234_5678\"}}");
        SyncClassActivity activity = Robolectric.buildActivity(SyncClassActivity.class, new Intent()).setup().get();
        Wait.until(() -> activity.findViewById(R.id.create_sync_class) != null);
        // Before any class exists, opening the scroll tab only shows the sync_cannot_view toast.
        activity.findViewById(R.id.tab_scroll_btn).performClick();
        assertEquals(activity.getString(R.string.sync_cannot_view), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.create_sync_class).performClick();
        Wait.until(() -> "1234".equals(text(activity, R.id.sync_code_tv).getText().toString()));
        assertEquals("5678", text(activity, R.id.helper_pass).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_sync_class).getVisibility());
        assertEquals("u7", Backend.requests("/logserver/makeclasssynccode").get(0).form.get("userid"));

        // The back key finishes with the class state: isSyning true, userType 0, and the code and
        // pass shown above.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isSyning", false));
        assertEquals(0, result.getIntExtra("userType", -1));
        assertEquals("1234", result.getStringExtra("syncCode"));
        assertEquals("5678", result.getStringExtra("helperPass"));
    }

    @Test
    public void anUnknownCodeIsNotJoined() {
        // A role of -1 in the reply means the code is unknown. A toast is shown, the typed code is
        // sent as synccode, and the join button stays visible.
        Backend.reply("notes.example/logserver/issynccodeexist", "{\"statu\":true,\"data\":{\"role\":-1}}");
        SyncClassActivity activity = Robolectric.buildActivity(SyncClassActivity.class, new Intent()).setup().get();
        Wait.until(() -> activity.findViewById(R.id.code_et) != null);
        ((EditText) activity.findViewById(R.id.code_et)).setText("9999");
        activity.findViewById(R.id.add_to_class).performClick();
        Wait.until(() -> "同步码或助教密码不存在！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9999", Backend.requests("/logserver/issynccodeexist").get(0).form.get("synccode"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_to_class).getVisibility());
    }

    @Test
    public void aQuestionIsPublishedWithTheHelperPassAndStopped() {
        Backend.reply("notes.example/logserver/makesubjectid", "{\"statu\":true,\"data\":\"Q42\"}");
        Backend.reply("notes.example/logserver/stopanswer", "{\"statu\":true}");
        // These extras open the screen inside a running class as userType 0, with no create step.
        Intent intent = new Intent().putExtra("isSyning", true).putExtra("userType", 0)
                .putExtra("syncCode", "1234").putExtra("helperPass", "5678");
        SyncClassActivity activity = Robolectric.buildActivity(SyncClassActivity.class, intent).setup().get();
        activity.findViewById(R.id.tab_interact_btn).performClick();
        Wait.until(() -> activity.findViewById(R.id.publish_question) != null);
        ((EditText) activity.findViewById(R.id.question_no_et)).setText("3");
        ((EditText) activity.findViewById(R.id.answer_et)).setText("B");
        // Publishing sends the helper pass 5678, not the class code, as synccode, with subjecttype
        // 1, the answer and the question number. The returned data Q42 is shown as the question
        // code.
        activity.findViewById(R.id.publish_question).performClick();
        Wait.until(() -> "Q42".equals(text(activity, R.id.question_code_tv).getText().toString()));
        Map<String, String> form = Backend.requests("/logserver/makesubjectid").get(0).form;
        assertEquals("5678", form.get("synccode"));
        assertEquals("1", form.get("subjecttype"));
        assertEquals("B", form.get("trueanswer"));
        assertEquals("3", form.get("subjectnum"));

        // Stopping sends Q42 as subjectid, then clears the answer field and hides the stop button.
        activity.findViewById(R.id.stop_question).performClick();
        Wait.until(() -> text(activity, R.id.answer_et).getText().length() == 0);
        assertEquals("Q42", Backend.requests("/logserver/stopanswer").get(0).form.get("subjectid"));
        assertEquals(View.GONE, activity.findViewById(R.id.stop_question).getVisibility());
    }

    @Test
    public void aStudentsFlowLoadsTheClassMessages() {
        // The two messages are a key point and a slide picture, and both must appear as list rows.
        Backend.reply("notes.example/logserver/messageconsumer", "{\"data\":[{\"data\":{\"fileType\":\"KEYPOINT\",\"fileContent\":\"第一点\"}},"
                + "{\"data\":{\"pptpicsrc\":\"http://notes.example/p1.png\",\"index\":1}}]}");
        // userType 1 opens the student view, where the add-to-note button is visible on the scroll
        // tab.
        Intent intent = new Intent().putExtra("isSyning", true).putExtra("userType", 1).putExtra("syncCode", "1234");
        SyncClassActivity activity = Robolectric.buildActivity(SyncClassActivity.class, intent).setup().get();
        activity.findViewById(R.id.tab_scroll_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_to_note_btn).getVisibility());
        Wait.until(() -> activity.findViewById(R.id.scroll_data_list) != null
                && ((PullToRefreshRecyclerView) activity.findViewById(R.id.scroll_data_list)).getRecyclerView().getAdapter().getItemCount() == 2);
        Backend.Request load = Backend.requests("/logserver/messageconsumer").get(0);
        // Messages are fetched by class code with limit 3 and offset 0. The query itself is the
        // failure message, so a mismatch shows what was sent.
        assertTrue(load.query, load.query.contains("key=1234") && load.query.contains("limit=3") && load.query.contains("offset=0"));
    }

    @Test
    public void picksAreBroadcastOneByOne() {
        Backend.reply("notes.example/logserver/productmessage", "{\"statu\":true}");
        // Three sources go in, but only two rows are listed, and row 1 holds the document.
        ArrayList<VoiceNoteItem> sources = new ArrayList<>();
        String[][] rows = {{"IMAGE", "板书.png"}, {"KEYPOINT", "重点"}, {"DOCUMENT", "讲义.pdf"}};
        for (String[] row : rows) {
            VoiceNoteItem item = new VoiceNoteItem();
            item.setFileType(VoiceNoteItem.Type.valueOf(row[0]));
            item.setFileName(row[1]);
            sources.add(item);
        }
        Intent intent = new Intent().putExtra("syncCode", "1234").putParcelableArrayListExtra("sourceList", sources);
        GridSourceActivity activity = Robolectric.buildActivity(GridSourceActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Confirming with nothing picked sends no message.
        activity.findViewById(R.id.top_menu_ok).performClick();
        assertEquals(0, Backend.requests("/logserver/productmessage").size());

        // measure(0, 0) passes an unspecified spec of size 0, and the layout call then creates the
        // rows that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.top_menu_ok).performClick();
        // After the pick is sent the activity finishes. The message's key is the class code, and
        // its value must contain the document's name.
        Wait.until(activity::isFinishing);
        Backend.Request sent = Backend.requests("/logserver/productmessage").get(0);
        assertEquals("1234", sent.form.get("key"));
        assertTrue(sent.form.get("value"), sent.form.get("value").contains("讲义.pdf"));
    }

    @Test
    public void slidesAreListedAndThePickedOnesReturned() {
        // Each slide carries a picture address, an index and an operatetime. A row shows only the
        // time part, so the second slide reads 09:16:00.
        Backend.reply("notes.example/logserver/getdistributecontents", "{\"statu\":true,\"data\":{\"infos\":["
                + "{\"pptpicsrc\":\"http://notes.example/s1.png\",\"index\":1,\"operatetime\":\"2026-03-01 09:15:30\"},"
                + "{\"pptpicsrc\":\"http://notes.example/s2.png\",\"index\":2,\"operatetime\":\"2026-03-01 09:16:00\"}]}}");
        PptListActivity activity = Robolectric.buildActivity(PptListActivity.class, new Intent().putExtra("syncCode", "1234")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("09:16:00", ((TextView) list.getChildAt(1).findViewById(R.id.ppt_time_tv)).getText().toString());
        // Slides are fetched from offset 0.
        assertEquals("0", Backend.requests("/logserver/getdistributecontents").get(0).form.get("offset"));
        // Picking row 1 and confirming returns selected_ppts holding only the slide with index 2.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.top_menu_ok).performClick();
        List<PptItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selected_ppts");
        assertEquals(1, picked.size());
        assertEquals(2, picked.get(0).getIndex());
    }

    @Test
    public void boardPagesOpenSelectAndDelete() {
        // Each board page is a map whose imagePath is what the viewer and the result carry.
        ArrayList<Map> pages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> page = new HashMap<>();
            page.put("imagePath", "/sdcard/page" + i + ".png");
            pages.add(page);
        }
        Intent intent = new Intent().putExtra("allList", pages).putExtra("noteId", "voice_1").putExtra("gpsInfo", "116.3,39.9");
        SyncDrawBoardManageActivity activity = Robolectric.buildActivity(SyncDrawBoardManageActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recy);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Tapping a page's content starts a viewer whose images list begins with that page's path.
        list.getChildAt(1).findViewById(R.id.page_content).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("/sdcard/page1.png", viewer.getStringArrayListExtra("images").get(0));

        // Deleting row 0 leaves one page, so the list is laid out again before its only row is
        // selected.
        list.getChildAt(0).findViewById(R.id.page_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Selecting returns editPosition 0 and the remaining page's map under voiceMap.
        list.getChildAt(0).findViewById(R.id.page_select).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("editPosition", -1));
        assertEquals("/sdcard/page1.png", ((Map) result.getSerializableExtra("voiceMap")).get("imagePath"));
    }
}
