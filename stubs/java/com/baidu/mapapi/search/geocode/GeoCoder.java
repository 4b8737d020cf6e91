// Part of the plain stand-in for the Baidu map SDK (not served here): reverse geocoding asks the
// map server stand-in (http://api.map.example/reverse_geocoding?location=lat,lng:
// {"status":0,"pois":[{"name":..,"addr":..,"lat":..,"lng":..}]}); another status or no answer is
// RESULT_NOT_FOUND / NETWORK_ERROR.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.MapServer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        MapServer.get("reverse_geocoding?location=" + option.location.latitude + "," + option.location.longitude, new MapServer.Answer() {
            @Override
            public void onAnswer(JsonObject json) {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                if (json == null) {
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                } else if (!json.has("status") || json.get("status").getAsInt() != 0) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else if (json.has("pois")) {
                    for (JsonElement e : json.getAsJsonArray("pois")) {
                        JsonObject o = e.getAsJsonObject();
                        PoiInfo poi = new PoiInfo();
                        poi.name = o.get("name").getAsString();
                        poi.address = o.has("addr") ? o.get("addr").getAsString() : "";
                        poi.location = new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
                        result.poiList.add(poi);
                    }
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
