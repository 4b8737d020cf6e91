/*
 * Tests the person-selection hub. SelPersonActivity shows source rows such as 关注我的, 我的关注 and 群聊 as
 * header views of lvAddMember. Tapping a row starts a picker for a result, which the tests build
 * as its own Robolectric activity. They check rows there and feed the picker's result back through
 * receiveResult. The OK button's text 确定(n) carries the running count, and its result or request
 * carries the selected uids. setUp signs in 3005 and queues a default two-person follow list.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.chat.ui.ChatMemberPickerActivity;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.study.contacts.SelPersonInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelPersonActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        ContactsTestAccount.signIn("3005");
        // aSecondPickerKeepsTheFirstOnesPicks relies on this reply covering follow-list requests
        // that no more specific reply matches. There, the fans picker still gets these two rows.
        Backend.reply("learn.example/apis/follow/list", "{\"result\":1,\"list\":[{\"uid\":\"11\",\"name\":\"赵六\"},{\"uid\":\"12\",\"name\":\"钱七\"}]}");
    }

    /**
     * Only header positions are searched, because the source rows are list headers. Each header
     * view is taken from the list's own adapter. The parent of the matching TextView is returned
     * as the row to tap. A missing label fails the test with an AssertionError that names it.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View found = find(list.getAdapter().getView(i, null, list), label);
            if (found != null) {
                return (View) found.getParent();
            }
        }
        throw new AssertionError(label);
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given text
     * exactly, or null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the row's picker, waits for its rows, checks those at the positions and brings the result back. */
    private static ListView pick(SelPersonActivity activity, String label, int rows, int... positions) {
        Wait.tap(row(activity.findViewById(R.id.lvAddMember), label));
        // Robolectric records the start but does not launch the picker. The recorded intent is
        // used to build it, so the picker sees the extras the hub set.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        FollowerSelectActivity picker = Robolectric.buildActivity(FollowerSelectActivity.class, opened).setup().get();
        ListView list = picker.findViewById(R.id.lv_list);
        // The picker loads its rows from the backend asynchronously, and clicking before they
        // arrive would hit the wrong positions.
        Wait.until(() -> list.getCount() == rows);
        for (int position : positions) {
            // A null view is enough to toggle the check state at each given position.
            list.performItemClick(null, position, 0);
        }
        Wait.tap(picker.findViewById(R.id.btnOk));
        // Passing the same intent back lets the hub match the result to its request, as its
        // onActivityResult would receive it.
        shadowOf(activity).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return list;
    }

    @Test
    public void aFollowedPersonJoinsTheSelectionAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelPersonActivity.class)
                .putExtra("showItem", SelPersonActivity.SHOW_ATTENTION | SelPersonActivity.SHOW_ATTENTION_MY);
        SelPersonActivity activity = Robolectric.buildActivity(SelPersonActivity.class, intent).setup().get();
        Button ok = activity.findViewById(R.id.btnRight);
        // With nothing selected the OK button is not clickable.
        assertFalse(ok.isClickable());

        // The fans row with the default reply shows 11 and 12, and position 0 picks uid 11.
        pick(activity, "关注我的", 2, 0);
        String query = Backend.requests("/apis/follow/list").get(0).query;
        assertTrue(query, query.contains("isfollower=0"));
        assertEquals("确定(1)", ok.getText().toString());
        Wait.tap(ok);
        // The selection comes back as a SelPersonInfo under selectedItems, with the picked person
        // first.
        SelPersonInfo selected = shadowOf(activity).getResultIntent().getParcelableExtra("selectedItems");
        assertEquals("11", selected.list_person.get(0).getUid());
    }

    @Test
    public void aSecondPickerKeepsTheFirstOnesPicks() {
        // The followed list, queried with isfollower=1, lists 13 and then 11. Uid 11 is at
        // position 1.
        Backend.reply("learn.example/apis/follow/list?uid=3005&isfollower=1", "{\"result\":1,\"list\":[{\"uid\":\"13\",\"name\":\"孙八\"},{\"uid\":\"11\",\"name\":\"赵六\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelPersonActivity.class)
                .putExtra("showItem", SelPersonActivity.SHOW_ATTENTION | SelPersonActivity.SHOW_ATTENTION_MY);
        SelPersonActivity activity = Robolectric.buildActivity(SelPersonActivity.class, intent).setup().get();
        Button ok = activity.findViewById(R.id.btnRight);
        // Checking both fans, 11 and 12, gives a count of 2.
        pick(activity, "关注我的", 2, 0, 1);
        assertEquals("确定(2)", ok.getText().toString());

        // 赵六, picked among the fans, shows checked among the followed too
        assertTrue(pick(activity, "我的关注", 2, 0).isItemChecked(1));
        // Picking 13 adds one to the earlier 11 and 12, giving 3. Uid 11 appears in both lists but
        // is not counted twice.
        assertEquals("确定(3)", ok.getText().toString());
    }

    @Test
    public void theGroupChatRowPicksAmongThePeopleOfTheUsersChats() {
        Backend.reply("learn.example/apis/chat/members", "{\"result\":1,\"list\":[{\"uid\":\"21\",\"name\":\"李雷\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelPersonActivity.class)
                .putExtra("showItem", SelPersonActivity.SHOW_GROUP_CHAT);
        SelPersonActivity activity = Robolectric.buildActivity(SelPersonActivity.class, intent).setup().get();
        // The group-chat row opens ChatMemberPickerActivity instead of FollowerSelectActivity, so
        // the test drives that picker by hand rather than through pick.
        Wait.tap(row(activity.findViewById(R.id.lvAddMember), "群聊"));
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChatMemberPickerActivity.class.getName(), opened.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ChatMemberPickerActivity.class, opened).setup().get();
        ListView list = picker.findViewById(R.id.lvPersons);
        Wait.until(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Wait.tap(picker.findViewById(R.id.btnConfirm));
        shadowOf(activity).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The member request carries only the signed-in puid, with no keyword.
        assertEquals("puid=3005", Backend.requests("/apis/chat/members").get(0).query);
        assertEquals("确定(1)", ((Button) activity.findViewById(R.id.btnRight)).getText().toString());
    }

    @Test
    public void aPersonCheckedInAnEarlierSearchIsReturnedToo() {
        // Each keyword has its own reply, so the two searches return different single persons: 21
        // for a and 22 for b.
        Backend.reply("learn.example/apis/chat/members?puid=3005&keyword=a", "{\"result\":1,\"list\":[{\"uid\":\"21\",\"name\":\"李雷\"}]}");
        Backend.reply("learn.example/apis/chat/members?puid=3005&keyword=b", "{\"result\":1,\"list\":[{\"uid\":\"22\",\"name\":\"韩梅\"}]}");
        // The fragment runs inside the generic container with search enabled. The replies above
        // show that it appends the keyword to apiUrl.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class).putExtra("search", true)
                .putExtra("fragment", PersonPickFragment.class.getName()).putExtra("apiUrl", "http://learn.example/apis/chat/members?puid=3005");
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.lvPersons);
        for (String keyword : new String[]{"a", "b"}) {
            ((EditText) picker.findViewById(R.id.etKeyword)).setText(keyword);
            Wait.tap(picker.findViewById(R.id.btnSearch));
            // Waiting for one unchecked row makes sure the second search has replaced the first
            // result before the click. The first result's row is already checked.
            Wait.until(() -> list.getCount() == 1 && !list.isItemChecked(0));
            list.performItemClick(null, 0, 0);
        }
        Wait.tap(picker.findViewById(R.id.btnConfirm));
        // Both persons count, although person 21 is no longer in the list when Confirm is tapped.
        assertEquals(2, shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectedItems").size());
    }

    @Test
    public void addMemberModeSendsTheSelectionToTheChatGroup() {
        Backend.reply("learn.example/apis/chat/addGroupMembers", "{\"result\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelPersonActivity.class)
                .putExtra(ChatModes.KEY_ACTION_TYPE, ChatModes.ACTION_ADD_MEMBER).putExtra("imGroupId", "im8");
        SelPersonActivity activity = Robolectric.buildActivity(SelPersonActivity.class, intent).setup().get();
        pick(activity, "我的关注", 2, 0);
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(activity::isFinishing);
        Map<String, String> form = Backend.requests("/apis/chat/addGroupMembers").get(0).form;
        assertEquals("im8", form.get("imGroupId"));
        // Position 0 of the default follow list is uid 11, and that uid goes to the chat group
        // im8.
        assertEquals("11", form.get("uids"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
