/*
 * Turns Wi-Fi and connectivity broadcasts into overridable hook methods, which are empty by
 * default, and enables swipe-back. Subclasses must call registerNetReceiver themselves, since
 * onCreate does not. onDestroy unregisters the receiver. Because registerReceiver is given no
 * handler, the hooks run on the main thread.
 */
package com.elnoren.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;

public class NetWorkDetectionActivity extends BaseActivity {

    /**
     * Null while no receiver is registered, so unregisterNetReceiver, and with it onDestroy, does
     * nothing for subclasses that never registered.
     */
    protected NetWorkReceiver netWorkReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnable(true);

    }

    protected void unregisterNetReceiver(){
        if(netWorkReceiver != null) {
            unregisterReceiver(netWorkReceiver);
            netWorkReceiver = null;
        }
    }

    /**
     * Call at most once per registration. Each call makes a new receiver and overwrites the field,
     * and unregisterNetReceiver only unregisters the one the field holds.
     */
    protected void registerNetReceiver(){
        netWorkReceiver = new NetWorkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.elnoren.wifipunch.deletewifi");
        filter.addAction("com.elnoren.wifi.statechange");
        registerReceiver(netWorkReceiver, filter);
    }



    public class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
                // 获取当前wifi可用状态
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Only DISABLED and ENABLED are handled. onWifiEnabled fires once Wi-Fi has
                // finished turning on. A missing extra reads as 0, which is WIFI_STATE_DISABLING and is
                // ignored.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        onWifiDisabled();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        onWifiEnabled();
                        break;
                }
            }else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                // 获取当前网络的状态
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Any state other than CONNECTED, including CONNECTING, reports as disconnected.
                if(NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){//wifi已连接
                    onWifiConnected();
                }else if(NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){//移动网络
                    onMobileConnected();
                }else {
                    onWifiDisconnected();
                }
            }else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
            || "com.elnoren.wifi.statechange".equalsIgnoreCase(intent.getAction())){
                onConnectivityChanged();
            }else if ("com.elnoren.wifipunch.deletewifi".equalsIgnoreCase(intent.getAction())){
                onWifiDeleted();
            }else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equalsIgnoreCase(intent.getAction())){
                onScanResultsAvailable();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registerNetReceiver and sets the field back to null.
        unregisterNetReceiver();
    }

    protected void onConnectivityChanged(){

    }

    protected void onMobileConnected(){

    }

    protected void onWifiConnected(){

    }

    protected void onWifiDisconnected(){

    }

    protected void onWifiDisabled(){

    }

    protected void onWifiEnabled(){

    }

    protected void onScanResultsAvailable(){

    }

    protected void onWifiDeleted(){

    }
}
