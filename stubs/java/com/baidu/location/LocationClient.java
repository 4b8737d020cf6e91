/*
 * Plain stand-in for the map and location SDK's network location client (the SDK is served only as
 * AARs that need native code and its maker's servers). start() asks the location service at
 * http://api.map.example/location (answered by the backend stand-in) for a fix, JSON
 * {"lat":..,"lng":..,"addr":..,"city":..,"pois":[{"name":..}]}, and hands it to the listeners on
 * the main thread; a failed request gives a location of type TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LocationClient {

    static final String SERVICE_URL = "http://api.map.example/location";
    private static final OkHttpClient client = new OkHttpClient();
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        new Thread(() -> {
            final BDLocation location = locate();
            mainHandler.post(() -> {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            });
        }).start();
    }

    public void stop() {
        started = false;
    }

    private static BDLocation locate() {
        BDLocation location = new BDLocation();
        try (Response response = client.newCall(new Request.Builder().url(SERVICE_URL).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            location.setLatitude(json.getDouble("lat"));
            location.setRadius((float) json.optDouble("radius", 0));
            location.setLongitude(json.getDouble("lng"));
            location.setAddrStr(json.optString("addr", null));
            location.setCity(json.optString("city", null));
            JSONArray pois = json.optJSONArray("pois");
            List<Poi> poiList = new ArrayList<>();
            for (int i = 0; pois != null && i < pois.length(); i++) {
                poiList.add(new Poi(String.valueOf(i), pois.getJSONObject(i).optString("name"), 0));
            }
            location.setPoiList(poiList);
            location.setLocType(BDLocation.TypeNetWorkLocation);
        } catch (Exception e) {
            location.setLocType(BDLocation.TypeServerError);
        }
        return location;
    }
}
