/*
 * Drives the shared-file details screen against the test backend. setUp starts the backend for the
 * two hosts, resets it and signs in user 1001. The test then sets replies for the lookup, token
 * and download endpoints and opens the screen from a share. It checks both what the screen shows
 * and the queries it sent.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("clouddisk.example", "cloud-storage.example");
        // Reset runs before every test, so the Backend.requests calls below see only this test's
        // calls.
        Backend.reset();
        CloudTestAccount.signIn("1001", "1001");
    }

    @Test
    public void aSharedFileIsLookedUpAndShownWithItsSizeAndActions() {
        Backend.reply("clouddisk.example/pan/thirddata",
                "{\"result\":true,\"data\":{\"name\":\"报告.pdf\",\"size\":\"2048\",\"puid\":\"2002\",\"resid\":\"r1\",\"objectId\":\"o1\"}}");
        Backend.reply("clouddisk.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
        Backend.reply("clouddisk.example/pan/share/download", "{\"result\":true,\"url\":\"https://clouddisk.example/f/o1\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class)
                .putExtra("from", CloudDetailsActivity.FROM_SHARE)
                .putExtra("residOrObjectid", "r1")
                .putExtra("name", "报告.pdf");
        CloudDetailsActivity activity = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();

        // The bottom option bar turning visible marks the end of the asynchronous lookup, so the
        // text checks below run only after the data has arrived.
        Wait.until(() -> activity.findViewById(R.id.bottom_option).getVisibility() == View.VISIBLE);
        assertEquals("报告.pdf", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // The reply's size of 2048 bytes divided by 1024 gives 2.00, shown with two decimals and
        // the KB unit.
        assertEquals("大小：2.00KB", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        // someone else's file: it can be saved and reported
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_report).getVisibility());

        Backend.Request lookup = Backend.requests("/pan/thirddata").get(0);
        assertTrue(lookup.query, lookup.query.contains("id=r1"));
        Backend.Request down = Backend.requests("/pan/share/download").get(0);
        // The sharer's puid 2002 comes from the lookup reply's data. puid 1001 is the signed-in
        // user, and tk comes from the token reply.
        assertTrue(down.query, down.query.contains("puid=1001") && down.query.contains("sarepuid=2002")
                && down.query.contains("objectid=o1") && down.query.contains("_token=tk"));
    }
}
