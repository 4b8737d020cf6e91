/*
 * Shared setup that every Wi-Fi test calls from its @Before. It starts Backend for the office and
 * map hosts and resets it, drops the RemindRepository singleton, and signs in a fixed account with
 * puid 2001. It then broadcasts a sticky connectivity change.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

import host.Backend;

/**
 * The signed-in user, the backend and the device's network state for the Wi-Fi punch tests.
 */
final class WiFiTestSupport {

    /**
     * Host that tests put in front of endpoint paths when registering replies.
     */
    static final String OFFICE = "support.office.elnoren.com";

    private WiFiTestSupport() {
    }

    static void setUp() throws Exception {
        Backend.start(OFFICE, "api.map.example");
        Backend.reset();
        // Reflection clears the private static instance so the next getInstance builds a new
        // repository.
        java.lang.reflect.Field reminds = RemindRepository.class.getDeclaredField("instance");
        reminds.setAccessible(true);
        reminds.set(null, null); // it holds an earlier test's preferences
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so AccountManager.init on the next line reads the new
        // account.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"2001\",\"fid\":\"300\",\"name\":\"张三\"}")
                .putString("token", "t-1")
                .commit();
        AccountManager.getInstance().init();
        // Sent sticky, so receivers that activities register later still get this connectivity
        // intent.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
