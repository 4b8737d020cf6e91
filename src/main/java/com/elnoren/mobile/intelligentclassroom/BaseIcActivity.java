package com.elnoren.mobile.intelligentclassroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;

/**
 * A classroom screen that works on the classroom's Wi-Fi: the one the device was on when the
 * screen opened. Each change of the network afterwards is told to onNetworkChanged.
 */
public class BaseIcActivity extends BaseActivity {

    private String targetSsid;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            boolean targetWifi = Http.isWifiConnected(BaseIcActivity.this)
                    && StringUtils3.isEqual(currentSsid(), targetSsid);
            onNetworkChanged(targetWifi, Http.isMobileConnected(BaseIcActivity.this));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetSsid = currentSsid();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private String currentSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null || wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * isTargetWifi: still on the classroom's Wi-Fi; isMobile: on mobile data now.
     */
    protected void onNetworkChanged(boolean isTargetWifi, boolean isMobile) {
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
