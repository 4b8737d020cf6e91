/*
 * Wraps one Baidu LocationClient in a process-wide singleton and passes each result to whichever
 * callback is set at that moment. Network, GPS and offline results count as success; any other
 * type, or a null location, goes to onLocationFailed. A single-shot callback stops the client as
 * soon as a result arrives. Results that arrive while no callback is set are dropped, so
 * setLocationCallback has to come before startLocation.
 */
package com.elnoren.mobile.wifi.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * 定位：把定位结果交给当前的回调
 */
public class LocationHelper {

    public interface LocationCallback {
        void onReceiveLocation(BDLocation location);

        void onLocationFailed(BDLocation location);

        /**
         * 收到一次结果后是否停止定位
         */
        boolean isSingleShot();
    }

    private static LocationHelper instance;
    private final LocationClient locationClient;
    private LocationCallback callback;

    private LocationHelper(Context context) {
        // The application context is used, so the singleton does not keep an activity alive.
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Reads the field once, so a callback swapped in during this call does not split
                // the handling between two callbacks.
                LocationCallback current = callback;
                if (current == null) {
                    return;
                }
                if (current.isSingleShot()) {
                    // Stops before delivering the result, so a callback that calls startLocation
                    // from its handler is not stopped right after.
                    locationClient.stop();
                }
                if (location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                    current.onReceiveLocation(location);
                } else {
                    current.onLocationFailed(location);
                }
            }
        });
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void setLocationCallback(LocationCallback callback) {
        // Replaces any earlier callback. With null, results are ignored and the client keeps
        // running.
        this.callback = callback;
    }

    public void startLocation() {
        locationClient.start();
    }

    public void stopLocation() {
        locationClient.stop();
    }
}
