/*
 * Lets the user pick a location as either a longitude-latitude pair or a typed address, plus a
 * search range, and returns them to the caller. onCreate reads the starting values from the
 * intent, picks a location provider and wires the buttons, the text watcher and the range picker.
 * The shared fields gpsCoordinates and cityName get rewritten from three places: the text watcher,
 * the address lookup through Baidu's web geocoder (geocodeAddress) and the last known device
 * location resolved by the platform Geocoder (locateCurrent, then reverseGeocode). The OK button
 * sends back whatever those fields hold when it is tapped.
 */
package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.EasyPickerView;
import com.selnevio.core.xutils.x;
import com.selnevio.core.xutils.common.Callback.CancelledException;
import com.selnevio.core.xutils.common.Callback.RequestCallback;
import com.selnevio.core.xutils.http.HttpRequest;
import com.selnevio.recordereditor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

@Route(path = "/recordereditor/activity/GpsActivity")
public class GpsActivity extends BaseActivity {

    private EditText gpsInfoInput;
    private LocationManager locationManager;
    private String provider = null;
    /**
     * Holds "longitude-latitude" joined by a hyphen, the same shape isValidCoordinate accepts; it
     * is null after the clear icon is tapped.
     */
    private String gpsCoordinates;
    private EasyPickerView distancePicker;
    /**
     * Range values shown in the picker; the one at the picker's current index is returned as
     * "range".
     */
    private ArrayList<String> lists = new ArrayList<>();
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        gpsInfoInput = (EditText) findViewById(R.id.gps_info);

        String gps = getIntent().getStringExtra("gps");
        String distanceTemp = getIntent().getStringExtra("range");
        // Starts from the caller's value, so pressing OK without editing returns the original
        // coordinates unchanged.
        gpsCoordinates = gps;
        cityName = getIntent().getStringExtra("cityName");
        String showValue = getIntent().getStringExtra("showValue");
        gpsInfoInput.setText(showValue);
        locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed, so the choice below depends on the device's location
        // settings when the screen opens.
        List<String> providers = locationManager.getProviders(true);

        // The network provider is preferred over GPS when both are enabled; if neither is,
        // provider stays null and locateCurrent later reports an error.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            Toast.makeText(this,getString(R.string.gps_open_location_permission),Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GpsActivity.this.finish();
            }
        });

        findViewById(R.id.top_menu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("showValue", gpsInfoInput.getText().toString());
                intent.putExtra("gps", gpsCoordinates);
                intent.putExtra("cityName", cityName);
                // distancePicker is assigned near the end of onCreate, before any click can
                // arrive, so the index lookup always has a list to read.
                intent.putExtra("range", lists.get(distancePicker.getCurIndex()));
                setResult(RESULT_OK, intent);
                GpsActivity.this.finish();
            }
        });

        findViewById(R.id.loc_image_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateCurrent();
            }
        });

        findViewById(R.id.clear_gps_info_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.gps_info)).setText(null);
                cityName = null;
                gpsCoordinates = null;
            }
        });


        gpsInfoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit: text that is not a coordinate pair starts a network geocode
                // request for each keystroke, while a valid pair is copied straight into
                // gpsCoordinates without touching cityName.
                if (TextUtils.isEmpty(gpsInfoInput.getText().toString())) {
                    findViewById(R.id.clear_gps_info_icon).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.clear_gps_info_icon).setVisibility(View.VISIBLE);
                    if (!isValidCoordinate(gpsInfoInput.getText().toString())) {
                        geocodeAddress(gpsInfoInput.getText().toString());
                    } else {
                        gpsCoordinates = gpsInfoInput.getText().toString();
                    }
                }
            }
        });
        distancePicker = (EasyPickerView) findViewById(R.id.pick_distance);
        lists.add("1");
        lists.add("5");
        lists.add("10");
        lists.add("20");
        lists.add("50");
        lists.add("100");
        distancePicker.setDataList(lists);
        // A "range" extra not in the list, or missing, falls back to index 0, which is "1".
        distancePicker.moveTo(lists.indexOf(distanceTemp) >= 0 ? lists.indexOf(distanceTemp) : 0);
    }

    private boolean isValidCoordinate(String coordinateStr) {
        // Longitude from -180 to 180, a hyphen, then latitude from -90 to 90, each with an
        // optional sign and up to 15 decimals; "116.4-39.9" matches, and a southern latitude gives
        // a double hyphen such as "116.4--39.9".
        String regex = "[\\-+]?(0?\\d{1,2}|0?\\d{1,2}\\.\\d{1,15}|1[0-7]?\\d|1[0-7]?\\d\\.\\d{1,15}|180|180\\.0{1,15})" + "-" + "[\\-+]?([0-8]?\\d|[0-8]?\\d\\.\\d{1,15}|90|90\\.0{1,15})";
        return Pattern.matches(regex, coordinateStr);
    }

    /**
     * 逆地理解析
     */
    private void reverseGeocode(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            // Longitude comes first, matching the order isValidCoordinate expects.
            gpsCoordinates = location.getLongitude() + "-" + latitude;
            Geocoder gc = new Geocoder(this, Locale.getDefault());
            List<Address> locationList = null;
            try {
                locationList = gc.getFromLocation(

                        location.getLatitude(), location.getLongitude(), 1);
                if (locationList != null && !locationList.isEmpty()) {


                    // Joins up to the first three address lines with no separator; empty lines add
                    // nothing.
                    cityName = new StringBuffer()
                            .append(!TextUtils.isEmpty(locationList.get(0).getAddressLine(0)) ? locationList.get(0).getAddressLine(0) : "")
                            .append(!TextUtils.isEmpty(locationList.get(0).getAddressLine(1)) ? locationList.get(0).getAddressLine(1) : "")
                            .append(!TextUtils.isEmpty(locationList.get(0).getAddressLine(2)) ? locationList.get(0).getAddressLine(2) : "")
                            .toString();
                }

            } catch (IOException e) {
                // On a geocoder failure gpsCoordinates is already updated but cityName keeps its
                // previous value.
                e.printStackTrace();
            }
        }
    }


    /**
     * 地理解析
     */
    private void geocodeAddress(final String addressStr) {
        // The response is JSON whose integer "status" is 0 on success, with the point under
        // result.location.
        HttpRequest httpRequest = new HttpRequest("http://api.map.baidu.com/geocoder/v2/");
        httpRequest.addQueryParameter("address", addressStr);
        httpRequest.addQueryParameter("output", "json");
        httpRequest.addQueryParameter("ak", "YOUR_BAIDU_AK");
        httpRequest.addQueryParameter("mcode", "YOUR_BAIDU_MCODE");
        x.http().get(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            public void handleResult(String rs) {
                if (rs != null) {
                    JSONObject result = JSONObject.parseObject(rs);
                    int status = result.getInteger("status");
                    if (status == 0) {
                        double lat = result.getJSONObject("result").getJSONObject("location").getDouble("lat");
                        double lng = result.getJSONObject("result").getJSONObject("location").getDouble("lng");
                        // Stored in the same longitude-hyphen-latitude order as the other writers;
                        // the text box itself is left showing the address.
                        gpsCoordinates = lng + "-" + lat;
                        // The typed address itself becomes the city name, not a name returned by
                        // the service.
                        cityName = addressStr;
                    } else {
                        // A non-zero status leaves gpsCoordinates and cityName as they were and
                        // shows the service's "msg" text.
                        Toast.makeText(GpsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GpsActivity.this, getString(R.string.gps_location_error), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(GpsActivity.this, getString(R.string.gps_location_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The same code that locateCurrent passes to requestPermissions; only the first
            // result, fine location, is checked.
            case 10007:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this,getString(R.string.gps_open_location_permission),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void locateCurrent() {
        // Runtime permission checks apply only from Android M onward; older versions go straight
        // to the lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int fine = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
                // Returns without locating, so the user has to tap the icon again after granting.
                requestPermissions(locationPermissions, 10007);
                return;
            } else {
                // Reached when at least one of the two permissions is granted; a toast appears for
                // each one that is missing, but the lookup still goes ahead.
                int fineResult = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (fineResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,getString(R.string.gps_open_location_permission),Toast.LENGTH_SHORT).show();
                }
                int coarseResult = this.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                if (coarseResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,getString(R.string.gps_open_location_permission),Toast.LENGTH_SHORT).show();
                }
            }
        }

        Location location = null;

        if (locationManager == null || provider == null) {
            Toast.makeText(GpsActivity.this, getString(R.string.gps_location_error), Toast.LENGTH_SHORT).show();
        } else {
            // Returns a cached fix rather than requesting a new one, so it can be null if the
            // provider has none yet.
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {

                // reverseGeocode must run first because it fills gpsCoordinates; setting that text
                // then fires the watcher, which sees a valid pair and keeps the cityName the
                // geocoder found.
                reverseGeocode(location);

                gpsInfoInput.setText(gpsCoordinates);
            } else {
                Toast.makeText(GpsActivity.this, getString(R.string.gps_location_error), Toast.LENGTH_SHORT).show();
            }
        }


    }

}
