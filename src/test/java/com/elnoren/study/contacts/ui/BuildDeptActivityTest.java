/*
 * Tests the department create and rename screens against a stub backend, with a contacts test
 * account signed in before each test. A new team department is created under a parent, sends its
 * name, parent and needCode=1, sets the static deptChanged flag and opens the member picker. Names
 * ending in a surrogate pair are refused without a request, the name field holds at most 16
 * characters, and a create that returns result 0 shows a fixed failure toast and keeps the screen
 * open. A rename enables OK only for a changed trimmed name, sends the dept id and publishes the
 * new name in a static field on DepartmentFragment; a longer stored name opens cut to 16
 * characters.
 */
package com.elnoren.study.contacts.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.contacts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildDeptActivityTest {

    @Before
    public void setUp() throws Exception {
        // The stub is cleared before each test, so requests() lists only the calls made by this
        // test.
        Backend.start("learn.example");
        Backend.reset();
        ContactsTestAccount.signIn("3001");
    }

    @Test
    public void aNewTeamDeptIsCreatedThenItsMemberPickerOpens() {
        // The data field is itself a JSON string, escaped inside the outer reply.
        Backend.reply("learn.example/apis/dept/createDept", "{\"result\":1,\"data\":\"{\\\"id\\\":\\\"d9\\\",\\\"name\\\":\\\"教研室\\\"}\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildNewDeptActivity.class)
                .putExtra("pid", "p1").putExtra("newTeamDept", 2);
        BuildNewDeptActivity activity = Robolectric.buildActivity(BuildNewDeptActivity.class, intent).setup().get();
        Button ok = activity.findViewById(R.id.btnRight);
        // OK cannot be clicked while the name is empty.
        assertFalse(ok.isClickable());
        ((EditText) activity.findViewById(R.id.editName)).setText(" 教研室 ");
        Wait.tap(ok);

        Wait.until(activity::isFinishing);
        assertTrue(BuildNewDeptActivity.deptChanged);
        String query = Backend.requests("/apis/dept/createDept").get(0).query;
        // The query must carry the encoded name, the parent id passed in the intent and
        // needCode=1; the message shows the full query if it fails.
        assertTrue(query, query.contains("name=%E6%95%99%E7%A0%94%E5%AE%A4") && query.contains("pid=p1") && query.contains("needCode=1"));
        // The member picker is a FragmentContainerActivity told by its "fragment" extra to host
        // DepartmentFragment.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(DepartmentFragment.class.getName(), picker.getStringExtra("fragment"));
    }

    @Test
    public void anEmojiNameIsRefusedAndAFailedCreateShowsTheFixedText() {
        Backend.reply("learn.example/apis/dept/createDept", "{\"result\":0}");
        BuildDeptActivity activity = Robolectric.buildActivity(BuildDeptActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.editName);
        // The name ends in a surrogate pair; the tap is refused with a toast and no create request
        // goes out.
        name.setText("教研\uD83D\uDE00");
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertEquals("部门名称不能包含表情字符", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests("/apis/dept/createDept").isEmpty());

        name.setText("一二三四五六七八九十一二三四五六七八");
        // The string set has 18 characters but the field keeps 16, so the field caps the length.
        assertEquals(16, name.getText().length());
        Wait.tap(activity.findViewById(R.id.btnRight));
        // The failure toast is awaited because it follows the backend reply; the screen stays open
        // afterwards.
        Wait.until(() -> "抱歉，创建部门失败~~(>_<)~~，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRenameSendsTheDeptIdOnlyForAChangedName() {
        Backend.reply("learn.example/apis/dept/updateDept", "{\"result\":1}");
        BuildDeptActivity activity = openRename("d3", "教务处");
        EditText name = activity.findViewById(R.id.editName);
        Button ok = activity.findViewById(R.id.btnRight);
        // Adding only a trailing space to the current name leaves OK unclickable, while a
        // different name enables it.
        name.setText("教务处 ");
        assertFalse(ok.isClickable());
        name.setText("教务部");
        assertTrue(ok.isClickable());
        Wait.tap(ok);
        Wait.until(activity::isFinishing);
        String query = Backend.requests("/apis/dept/updateDept").get(0).query;
        assertTrue(query, query.contains("deptid=d3"));
        // The new name is published through a static field on DepartmentFragment.
        assertEquals("教务部", DepartmentFragment.renamedDeptName);
    }

    @Test
    public void aRenameOfANameOverSixteenCharactersOpensWithItCut() {
        BuildDeptActivity activity = openRename("d4", "一二三四五六七八九十一二三四五六七八");
        EditText name = activity.findViewById(R.id.editName);
        // The 18-character stored name opens as its first 16 characters, with the cursor placed
        // after the last one.
        assertEquals("一二三四五六七八九十一二三四五六", name.getText().toString());
        assertEquals(16, name.getSelectionEnd());
    }

    private static BuildDeptActivity openRename(String id, String name) {
        // The id is written first and then the name, and the position is rewound to 0 so that
        // CREATOR reads them back from the start in that order.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.setDataPosition(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildDeptActivity.class)
                .putExtra("dept", com.elnoren.study.contacts.ContactsDepartmentInfo.CREATOR.createFromParcel(parcel));
        return Robolectric.buildActivity(BuildDeptActivity.class, intent).setup().get();
    }
}
