/*
 * Covers the profile screen opened for a uid. It loads the person from the contacts endpoint and
 * shows the name. Its remark button starts UserRemarkActivity for a result, passing a UserProfile
 * built from the loaded data. The first test feeds a result back directly and checks that the
 * content line shows the new remark beside the course and class taken from the clazzData extra.
 * The second runs the real remark screen against a stubbed setRemark, then opens the profile again
 * to see that the remark persisted. Neither test has shared setup, so each one starts and resets
 * the fake backend itself.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoActivityTest {

    @Test
    public void aStudentsProfileShowsThePersonAndTheRemarkSet() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        Backend.reply("learn.example/apis/contacts/getUsers", "{\"list\":[{\"uid\":\"u92\",\"name\":\"王五\"}]}");
        ChatCourseInfo clazz = new ChatCourseInfo();
        clazz.setCoursename("高等数学");
        clazz.setClazzName("一班");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class)
                .putExtra("uid", "u92").putExtra("clazzData", clazz);
        LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        // The profile loads asynchronously; the name appearing shows that the getUsers reply has
        // been applied.
        Wait.until(() -> "王五".equals(name.getText().toString()));
        TextView content = activity.findViewById(R.id.tv_content);
        // The course name and the class name are joined with a single space.
        assertTrue(content.getText().toString().contains("高等数学 一班"));

        Wait.tap(activity.findViewById(R.id.btn_remark));
        // The remark screen is started for a result, and this intent is the one receiveResult must
        // match further down.
        Intent remark = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserRemarkActivity.class.getName(), remark.getComponent().getClassName());
        // Here the profile travels as a Serializable UserProfile under "userInfo", not as a
        // parcelable Account.
        UserProfile profile = (UserProfile) remark.getBundleExtra("args").getSerializable("userInfo");
        assertEquals("u92", profile.getUid());
        assertEquals("王五", profile.getName());
        Bundle args = new Bundle();
        args.putString("remark", "小王");
        // The result uses the same shape the remark screen returns: an "args" bundle with a
        // "remark" string.
        shadowOf(activity).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("args", args));
        // receiveResult delivers the result at once, so the content line can be checked without
        // waiting.
        assertTrue(content.getText().toString().contains("备注：小王"));
    }

    @Test
    public void aRemarkSetOnAProfileShowsWhenItOpensAgain() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        Backend.reply("learn.example/apis/contacts/getUsers", "{\"list\":[{\"uid\":\"u92\",\"puid\":\"p92\",\"name\":\"王五\"}]}");
        Backend.reply("learn.example/apis/follow/setRemark", "{\"result\":1,\"list\":[]}");
        // Saving a remark needs a logged-in user for the request, so an account is written to
        // preferences before AccountManager reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class).putExtra("uid", "u92");
        LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        Wait.until(() -> "王五".equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
        Wait.tap(activity.findViewById(R.id.btn_remark));
        // The captured intent is handed to a real UserRemarkActivity, so that screen's own save
        // path runs against the stubbed setRemark.
        UserRemarkActivity remark = Robolectric.buildActivity(UserRemarkActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) remark.findViewById(R.id.editRemark)).setText("小王");
        Wait.tap(remark.findViewById(R.id.btnRight));
        // Each poll idles the main looper for 200 ms so delayed work after the save reply can
        // finish the remark screen.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return remark.isFinishing();
        });

        // A fresh instance built from the same intent gets the same getUsers body, which has no
        // remark in it, so the remark it shows must come from what the save stored.
        LoginInfoActivity again = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        TextView content = again.findViewById(R.id.tv_content);
        Wait.until(() -> content.getText().toString().contains("备注：小王"));
    }
}
