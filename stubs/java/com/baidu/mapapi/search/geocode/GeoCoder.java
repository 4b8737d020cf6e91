/*
 * Plain stand-in for the map SDK's geocoder (the SDK is served only as AARs that need native code
 * and its maker's servers). reverseGeoCode asks the place service at
 * http://api.map.example/geocoder/reverse?location=LAT,LNG (answered by the backend stand-in) for
 * the places around a point, JSON {"pois":[{"name":..,"address":..,"city":..,"lat":..,"lng":..}]},
 * and hands the result to the listener on the main thread; a failed request gives NETWORK_ERROR.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GeoCoder {

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(() -> {
            final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            String url = "http://api.map.example/geocoder/reverse?location="
                    + option.location.latitude + "," + option.location.longitude;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                JSONArray pois = new JSONObject(response.body().string()).getJSONArray("pois");
                for (int i = 0; i < pois.length(); i++) {
                    JSONObject item = pois.getJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    poi.name = item.optString("name");
                    poi.address = item.optString("address");
                    poi.city = item.optString("city");
                    poi.location = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                    result.poiList.add(poi);
                }
            } catch (Exception e) {
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
            }
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            });
        }).start();
        return true;
    }
}
