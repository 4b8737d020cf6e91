/*
 * Wraps one location client in a process-wide instance and routes each fix through onLocation. A
 * fix counts as good only for the network, GPS or offline types. A good fix updates the last
 * location unless the current listener intercepts it, and a once-only listener stops the client
 * before it gets its fix. Only one listener is held at a time, so setting a new one replaces the
 * old.
 */
package com.elnoren.mobile.sign.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * The device's position through the location client: one listener at a time gets each fix, a
 * failed one through onLocationFailed; a once-only listener stops the location after its first fix.
 */
public class LocationManager2 {

    public interface LocationListener {
        void onReceiveLocation(BDLocation location);

        void onLocationFailed(BDLocation location);

        default boolean isOnceOnly() {
            return true;
        }

        /**
         * Returning true keeps a good fix from being stored as the last location; the listener
         * still receives it.
         */
        default boolean interceptLocation() {
            return false;
        }
    }

    private static LocationManager2 instance;

    private final LocationClient client;
    private LocationListener listener;
    private BDLocation lastLocation;

    private LocationManager2(Context context) {
        client = new LocationClient(context);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                onLocation(location);
            }
        });
    }

    public static synchronized LocationManager2 getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived instance holds no activity.
            instance = new LocationManager2(context.getApplicationContext());
        }
        return instance;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        client.start();
    }

    public void stopLocation() {
        client.stop();
    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    private void onLocation(BDLocation location) {
        boolean ok = location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeOffLineLocation;
        // Without a listener every good fix is stored.
        if (ok && (listener == null || !listener.interceptLocation())) {
            lastLocation = location;
        }
        if (listener == null) {
            return;
        }
        // A failed fix changes neither the last location nor the client's state, so a once-only
        // listener keeps receiving fixes until one succeeds.
        if (!ok) {
            listener.onLocationFailed(location);
            return;
        }
        // Stopping before the callback means a listener that starts the location again inside
        // onReceiveLocation is not undone afterwards.
        if (listener.isOnceOnly()) {
            stopLocation();
        }
        listener.onReceiveLocation(location);
    }
}
