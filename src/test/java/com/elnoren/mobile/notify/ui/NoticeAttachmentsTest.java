/*
 * Checks that a place picked on the map screen, a reply mode from the reply-mode screen and the
 * picture limit passed to the album all reach the notice composer. Each step starts a screen,
 * takes its intent with next, and where the test needs it, hands back a result through
 * receiveResult. The upload param is then built to confirm the place and the reply mode made it
 * in.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeAttachmentsTest {

    /**
     * Takes the next started intent off the queue, checks that its class name ends with the given
     * screen name, and returns it so a result can be sent back.
     */
    private Intent next(CreateNoticeActivity2 activity, String screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().endsWith(screen));
        return started;
    }

    @Test
    public void aPlaceAReplyModeAndTheImageCapGoWithTheNotice() throws Exception {
        host.Backend.start("notice.edu-platform.example");
        host.Backend.reset();
        NotifyTests.signIn("u1", "1001");
        CreateNoticeActivity2 activity = Robolectric.buildActivity(CreateNoticeActivity2.class).setup().get();

        // The location menu item starts the map screen.
        activity.onItemClick(R.string.attach_location);
        AttMapLocation place = new AttMapLocation();
        place.setName("图书馆");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(33);
        attachment.setAtt_map_location(place);
        ArrayList<Attachment> places = new ArrayList<>();
        places.add(attachment);
        // The map screen's result is an attachmentList holding one attachment of type 33, which
        // wraps the place.
        shadowOf(activity).receiveResult(next(activity, "MyLocationMapActivity"), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("attachmentList", places));

        Wait.tap(activity.findViewById(R.id.iv_reply_mode));
        // Answering "1" from the reply-mode screen sets the notice's letter mode.
        shadowOf(activity).receiveResult(next(activity, "NoticeReplyModeActivity"), Activity.RESULT_OK, new Intent().putExtra("replyMode", "1"));

        activity.onItemClick(R.string.attach_picture);
        Intent album = next(activity, "AlbumActivity");
        // The album is opened with a cap of 9 images.
        assertEquals(9, album.getIntExtra("imgMaxSize", 0));

        com.elnoren.mobile.notify.NoticeUploadParam param = activity.buildUploadParam();
        assertEquals("1", param.getLetter_mode());
        // The attachments come out as a string that contains the place name.
        assertTrue(param.getAttachments().contains("图书馆"));
        activity.finish();
    }
}
