/*
 * Checks that the pay entry activity turns a wallet reply intent into a PayResultEvent on the
 * default EventBus and then finishes. The test instance registers itself as the subscriber and
 * collects events in order in a list. It unregisters in a finally block so a failing assertion
 * does not leave it on the shared bus.
 */
package com.elnoren.mobileinhouse.wxapi;

import android.content.Intent;

import com.elnoren.mobile.pay.event.PayResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * Filled by onPayResult only while this test instance is registered with the bus.
     */
    private final List<PayResultEvent> events = new ArrayList<>();

    @Subscribe
    public void onPayResult(PayResultEvent event) {
        events.add(event);
    }

    /**
     * The reply as the wallet app sends it, signed with the open SDK's own checksum.
     */
    private Intent walletReply(int errCode) {
        String content = "weixin://sendresp?appid=" + com.fanzhou.AppSettings.WX_APP_ID;
        String walletPackage = "com.tencent.mm";
        int sdkVersion = 0x27000D41;
        // Only errCode varies between calls; the test expects 0 to be read as success and -2 as
        // not.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", walletPackage)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, walletPackage))
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", errCode);
    }

    @Test
    public void theWalletsReplyIsPostedAsThePayResult() {
        EventBus.getDefault().register(this);
        try {
            WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, walletReply(0)).setup().get();
            WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, walletReply(-2)).setup().get();
            // @Subscribe with no thread mode delivers on the posting thread, so both events are
            // already listed after setup, in the order the activities were built.
            assertEquals(2, events.size());
            assertTrue(events.get(0).isSuccess());
            assertFalse(events.get(1).isSuccess());
            assertTrue(paid.isFinishing() && cancelled.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
