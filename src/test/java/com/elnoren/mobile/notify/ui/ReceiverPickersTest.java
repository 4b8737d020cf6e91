/*
 * Covers the receiver pickers. Member search narrows as text is typed, and a member checked before
 * a search stays chosen after the search hides it. The class picker adds a tapped class to the
 * ones passed in and then closes. The recent-receivers list puts the pinned entry first and adds a
 * tapped person to the editor's static selectedPersons. Members and classes come from stubbed
 * endpoints on two hosts, and recent receivers come from the local NotifyHistoryDao; setUp signs
 * in as u1 with puid p1.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.db.NotifyHistoryDao;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverPickersTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example", "mobilelearn.example");
        Backend.reset();
        NotifyTests.signIn("u1", "p1");
    }

    @Test
    public void theReceiverSearchNarrowsAsYouType() {
        Backend.reply("learn.example/apis/dept/members", "{\"result\":1,\"list\":[{\"uid\":\"2\",\"name\":\"王五\"},{\"uid\":\"3\",\"name\":\"李四\"}]}");
        SearchReceiverActivity activity = Robolectric.buildActivity(SearchReceiverActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        // Members load asynchronously, so the test waits for both rows first.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.et_search)).setText("李");
        // Typing filters the list with no button tap; the wait covers the filter being applied
        // after the text change.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // The item's toString gives the member's name.
        assertEquals("李四", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void aReceiverCheckedBeforeASearchStaysChosen() {
        Backend.reply("learn.example/apis/dept/members", "{\"result\":1,\"list\":[{\"uid\":\"2\",\"name\":\"王五\"},{\"uid\":\"3\",\"name\":\"李四\"}]}");
        // With choiceModel set, taps check rows and the OK button returns the checked ones.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchReceiverActivity.class).putExtra("choiceModel", true);
        Activity activity = Robolectric.buildActivity(SearchReceiverActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        // Row 0 is checked before typing, and the search below then hides it.
        list.performItemClick(null, 0, 0);
        ((EditText) activity.findViewById(R.id.et_search)).setText("李");
        Wait.until(() -> list.getAdapter().getCount() == 1);
        activity.findViewById(R.id.btnOk).performClick();
        ArrayList<Parcelable> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedItems");
        // The result still holds the member the search hid, and only that one.
        assertEquals(1, result.size());
        assertEquals("王五", result.get(0).toString());
    }

    @Test
    public void aTappedClassJoinsTheChosenOnesAndCloses() {
        Backend.reply("mobilelearn.example/phone/coursecontroller/myClazzList", "{\"result\":1,\"list\":[{\"id\":\"c1\",\"name\":\"一班\"},{\"id\":\"c2\",\"name\":\"二班\"}]}");
        Clazz chosen = new Clazz();
        chosen.setId("c1");
        chosen.setName("一班");
        ArrayList<Parcelable> given = new ArrayList<>();
        given.add(chosen);
        // Class c1 is passed in as already chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelMyCourseistActivity.class).putParcelableArrayListExtra("selectedClazzItems", given);
        Activity activity = Robolectric.buildActivity(SelMyCourseistActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        ArrayList<Clazz> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedClazzItems");
        // Tapping c1, which was already given, leaves one entry, so a class is not added twice.
        assertEquals(1, result.size());
        list.performItemClick(null, 1, 1);
        result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedClazzItems");
        // c2 is appended after the given class, at index 1, and the tap that adds it also closes
        // the picker.
        assertEquals("二班", result.get(1).getName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a history entry for user u1 whose JSON describes a person with uid and puid equal to
     * id; useType is the only field that differs between the two entries saved below.
     */
    private static NotifyHistory recent(String id, String name, int useType) {
        NotifyHistory h = new NotifyHistory();
        h.setUserId("u1");
        h.setId(id);
        h.setTargetType(3);
        h.setJson("{\"uid\":\"" + id + "\",\"puid\":\"" + id + "\",\"name\":\"" + name + "\"}");
        h.setUseType(useType);
        h.setNotifyType(1);
        h.setUpdateTime(System.currentTimeMillis());
        return h;
    }

    @Test
    public void recentReceiversShowPinnedFirstAndATapAddsOneAndCloses() {
        NotifyHistoryDao store = new NotifyHistoryDao(RuntimeEnvironment.getApplication());
        store.save(recent("8", "赵六", 0));
        store.save(recent("9", "钱七", 1));
        CreateNoticeActivity2.selectedPersons.clear();
        // signIn stores no fid, so this account value adds one and the manager is reloaded before
        // the picker opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", android.content.Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"u1\",\"puid\":\"p1\",\"fid\":\"100\",\"name\":\"张三\"}").commit();
        com.elnoren.study.account.AccountManager.getInstance().init();
        Activity activity = Robolectric.buildActivity(SelReceiverActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvHistory);
        // Adapter positions count the list's header views, so rows are addressed from this offset.
        int first = list.getHeaderViewsCount();
        // The first row after the headers is a section title string, not an entry.
        assertEquals("常用", list.getAdapter().getItem(first));
        // The entry saved with useType 1 comes first, right under the title, even though it was
        // saved second.
        assertEquals("9", ((NotifyHistory) list.getAdapter().getItem(first + 1)).getId());
        // The useType 0 entry comes two rows after the pinned one, past a row the test does not
        // check.
        assertEquals("8", ((NotifyHistory) list.getAdapter().getItem(first + 3)).getId());
        list.performItemClick(null, first + 3, 0);
        // Tapping a recent entry adds the person from its JSON to the static selectedPersons list.
        assertEquals("赵六", CreateNoticeActivity2.selectedPersons.list_person.get(0).getName());
        assertTrue(activity.isFinishing());
    }
}
