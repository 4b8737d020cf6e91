/*
 * Forwards an approval notice and checks that the upload carries the approval's own notice id, not
 * the id of the forwarded notice. The intent is sent through a Parcel first, so the screen reads
 * its NoticeInfo extra back through Parcelable. The test then shows that the send button becomes
 * clickable only once a receiver is in the static selection and the screen has resumed.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForwardNoticeApproveActivityTest {

    @Test
    public void anApprovalIsForwardedWithItsApprovalNoticeId() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":1,\"data\":{\"id\":702,\"idCode\":\"f2\"}}");
        NotifyTests.signIn("u1", "1001");
        // The forwarded notice has id 70, while its nested approveNotice has id 69. The upload
        // must carry 69.
        NoticeInfo approval = new Gson().fromJson("{\"id\":70,\"title\":\"请假\",\"content\":\"病假一天\",\"sourceType\":4000,\"approveNotice\":{\"id\":69}}", NoticeInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardNoticeApproveActivity.class)
                .putExtra(ChatModes.EXTRA_FROM_TYPE, ChatModes.TYPE_FORWARD).putExtra("replyNotice", approval);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing the intent to a parcel and reading it back makes the NoticeInfo extra go through
        // its Parcelable code, as it does between screens.
        intent = Intent.CREATOR.createFromParcel(parcel);
        ActivityController<ForwardNoticeApproveActivity> screen = Robolectric.buildActivity(ForwardNoticeApproveActivity.class, intent).setup();
        ForwardNoticeApproveActivity activity = screen.get();
        ListView list = activity.findViewById(R.id.listView);
        // The row just after the headers is the first data row, and it quotes the forwarded
        // notice's content.
        TextView quoted = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(quoted.getText().toString().contains("病假一天"));
        TextView send = activity.findViewById(R.id.tvSend);
        ((EditText) activity.findViewById(R.id.etContent)).setText("同意转给教务");
        // Content alone does not enable send, because there is no receiver yet.
        assertFalse(send.isClickable());
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("7");
        person.setPuid("3003");
        person.setName("李四");
        screen.pause();
        CreateNoticeActivity2.selectedPersons.addItem(person);
        // Pausing, adding to the static selection and resuming plays out a return from the picker.
        // The receiver is picked up on resume, and send becomes clickable.
        screen.resume();
        assertTrue(send.isClickable());
        // The approve notice id comes from the nested approveNotice, which is 69.
        assertEquals(69, activity.buildUploadParam().getApproveNoticeId());
        Wait.tap(send);
        Wait.until(activity::isFinishing);
        assertEquals(1, Backend.requests("/apis/notice/createNotice").size());
    }
}
