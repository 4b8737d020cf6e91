// Part of the plain stand-in for the Baidu location SDK (not served here): each start() asks the
// positioning server stand-in (http://api.map.example/location: {"latitude":..,"longitude":..,
// "radius":..,"addr":..}) for one network fix and hands it to the listener on the main thread; no
// answer gives a fix of type TypeServerError.
package com.baidu.location;

import android.content.Context;

import com.baidu.mapapi.MapServer;
import com.google.gson.JsonObject;

public class LocationClient {

    public interface Listener {
        void onReceiveLocation(BDLocation location);
    }

    private Listener listener;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        MapServer.get("location", new MapServer.Answer() {
            @Override
            public void onAnswer(JsonObject json) {
                if (!started || listener == null) {
                    return;
                }
                BDLocation location = new BDLocation();
                if (json != null && json.has("latitude") && json.has("longitude")) {
                    location.setLocType(BDLocation.TypeNetWorkLocation);
                    location.setLatitude(json.get("latitude").getAsDouble());
                    location.setLongitude(json.get("longitude").getAsDouble());
                    location.setRadius(json.has("radius") ? json.get("radius").getAsFloat() : 0f);
                    location.setAddrStr(json.has("addr") ? json.get("addr").getAsString() : null);
                }
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
