/*
 * Shows one shared location, taken from the intent extra "mapLocation", as a marker on a Baidu map
 * at zoom 18, with its name and address below, and draws the user's own position as a location
 * dot. onResume checks GPS and location permission before it starts LocationManager2. onPause
 * stops updates and onDestroy clears the listener, so updates reach this screen only while it is
 * visible. The gpsSettingsHandled flag stops onResume from repeating the check after
 * onActivityResult has already done it. Tapping the navigation view opens the first target
 * available: the Baidu map client, then the com.autonavi.minimap client, then a Baidu marker web
 * page in WebAppViewerActivity.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.sign.location.LocationManager2;
import com.elnoren.mobile.study.util.GpsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.ActivityUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on two views, locateButton and navigationView, and onClick tells them apart
 * by reference.
 */
public class ShowLocationMapActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBar;
    private MapView mapView;
    private BaiduMap baiduMap;
    private ImageView locateButton;
    private TextView nameView;
    private TextView addressView;
    private TextView navigationView;

    /**
     * Read once in onCreate. It is non-null after onCreate returns normally, because a missing
     * extra finishes the activity before initMap runs.
     */
    private AttMapLocation mapLocation;
    /**
     * Set by onActivityResult for request code 10500 and consumed by the next onResume, which
     * clears it instead of checking again. Returning from settings calls onActivityResult and then
     * onResume, so the GPS and permission check runs once, not twice.
     */
    private boolean gpsSettingsHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location_map);
        // Views are bound before the extra is checked because onDestroy still runs after an early
        // finish() and calls mapView.onDestroy, which needs mapView to be set.
        initViews();
        mapLocation = getIntent().getParcelableExtra("mapLocation");
        if (mapLocation == null) {
            finish();
            return;
        }
        initMap();

        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.tvTitle.setText(R.string.location_info);
        navigationView.setOnClickListener(this);
    }

    private void initViews() {
        titleBar = ViewUtils.findView(this, R.id.viewTitleBar);
        mapView = ViewUtils.findView(this, R.id.bmapView);
        locateButton = ViewUtils.findView(this, R.id.ivStartLocated);
        nameView = ViewUtils.findView(this, R.id.tvToName);
        addressView = ViewUtils.findView(this, R.id.tvToAddress);
        navigationView = ViewUtils.findView(this, R.id.tvNavigation);
    }

    private void initMap() {
        nameView.setText(mapLocation.getName());
        addressView.setText(mapLocation.getAddress());
        // baiduMap is assigned only here, so moveToLocation and the location listener depend on
        // initMap having run.
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        //指定定位位置
        LatLng point = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        // Centres on the target at zoom 18. moveToLocation later keeps whatever zoom the user has
        // set instead.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 18f);
        baiduMap.setMapStatus(u);
        //覆盖物
        OverlayOptions option = new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_sel_location));
        baiduMap.addOverlay(option);

        //我的位置
        LocationManager2.getInstance(getApplicationContext()).setLocationListener(new LocationManager2.LocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The listener is registered on a shared singleton and can fire while this
                // activity is finishing. Such updates are dropped so baiduMap is not touched.
                if (ActivityUtils.isFinishing(ShowLocationMapActivity.this)) {
                    return;
                }
                // Only position and accuracy radius are shown. Direction is fixed at 0, so the dot
                // shows no heading.
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()).direction(0)
                        .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locationData);
            }

            @Override
            public boolean interceptLocation() {
                return false;
            }

            @Override
            public void onLocationFailed(BDLocation location) {

            }
        });
        // The locate button is wired only after the map exists, because its handler calls
        // moveToLocation, which uses baiduMap.
        locateButton.setOnClickListener(this);
    }

    /**
     * This runs on onResume, except right after onActivityResult has handled request code 10500. With GPS off, a non-cancelable dialog either closes the screen
     * or opens settings with request code 10500, which onActivityResult handles.
     */
    private void checkLocationPermission() {
        // Permission is asked for only once GPS is on. With GPS off, the dialog branch runs and no
        // permission request is made.
        if (GpsUtils.isGpsEnabled(this)) {
            if (GpsUtils.hasLocationPermission(this)) {
                LocationManager2.getInstance(getApplicationContext()).startLocation();
            } else {
                // requestEach emits one Permission per requested name, here exactly one.
                // onLocationPermissionResult handles it.
                new RxPermissions(this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe((permission -> {
                            onLocationPermissionResult(permission);
                        }));
            }
        } else { //没有开启GPS
            // A new dialog is shown on every onResume that finds GPS off while gpsSettingsHandled
            // is clear.
            new AlertDialog.Builder(this).setMessage(R.string.public_open_gps_tip).setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GpsUtils.openGpsSettings(ShowLocationMapActivity.this, 10500);
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * Only a grant starts location. Both refusal cases, whether or not the system would still show
     * a rationale, show the same failure message and close the screen. The throws clause is
     * allowed because the RxJava Consumer lambda that calls it may throw Exception.
     */
    private void onLocationPermissionResult(final Permission permission) throws Exception {
        if (permission.granted) {
            LocationManager2.getInstance(getApplicationContext()).startLocation();
        } else if (permission.shouldShowRequestPermissionRationale) {
            MessageBox.show(this, R.string.public_permission_get_location_failed);
            finish();
        } else {
            MessageBox.show(this, R.string.public_permission_get_location_failed);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the GPS settings screen. It repeats the permission part of
        // checkLocationPermission here and sets the flag so the next onResume skips it.
        if (requestCode == 10500) {
            gpsSettingsHandled = true;
            if (GpsUtils.isGpsEnabled(this)) {
                if (GpsUtils.hasLocationPermission(this)) {
                    LocationManager2.getInstance(getApplicationContext()).startLocation();
                } else {
                    new RxPermissions(this)
                            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(permission -> {
                                handleLocationPermission(permission);
                            });
                }
            } else {
                // GPS is still off after the settings screen, so the screen closes instead of
                // showing the dialog again.
                MessageBox.show(this, R.string.public_permission_get_location_failed);
                finish();
            }
        } else if (requestCode == 10501) {
            if (GpsUtils.hasLocationPermission(this)) {
                LocationManager2.getInstance(getApplicationContext()).startLocation();
            } else { //没有开启GPS权限
                finish();
            }
        }
    }

    /**
     * Gives the same three outcomes as onLocationPermissionResult, but for the path that returns
     * from GPS settings.
     */
    private void handleLocationPermission(final Permission permission) throws Exception {
        if (permission.granted) {
            LocationManager2.getInstance(getApplicationContext()).startLocation();
        } else if (permission.shouldShowRequestPermissionRationale) {
            MessageBox.show(this, R.string.public_permission_get_location_failed);
            finish();
        } else {
            MessageBox.show(this, R.string.public_permission_get_location_failed);
            finish();
        }
    }

    /**
     * Recentres without changing zoom: it reads the current zoom from getMapStatus, so a user who
     * zoomed out to 12 stays at 12.
     */
    public void moveToLocation(LatLng point) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(point, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(update);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared so the LocationManager2 singleton no longer calls back into this
        // destroyed activity.
        mapView.onDestroy();
        LocationManager2.getInstance(getApplicationContext()).setLocationListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The flag is cleared here so that later resumes, for example after returning from another
        // app, run the full check again.
        if (gpsSettingsHandled) {
            gpsSettingsHandled = false;
        } else {
            checkLocationPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location stops whenever the screen leaves the foreground. onResume restarts it through
        // checkLocationPermission, or onActivityResult restarts it after the settings screen.
        LocationManager2.getInstance(getApplicationContext()).stopLocation();
    }

    @Override
    public void onClick(View v) {
        if (v == locateButton) {
            // Uses the last fix cached by LocationManager2. Before any fix arrives it is null, and
            // the tap does nothing.
            BDLocation location = LocationManager2.getInstance(getApplicationContext()).getLastLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                moveToLocation(latLng);
            }
        } else if (navigationView == v) {
            // Tries the installed clients in a fixed order. The web page is the fallback, so a tap
            // always opens something.
            if (isBaiduMapInstalled()) {
                startBaiduNavi();
            } else if (isAmapInstalled()) {
                startAmapNavi();
            } else {
                openWebMarker();
            }
        }

    }

    //百度地图
    private boolean isBaiduMapInstalled() {
        int versionCode = OpenClientUtil.getBaiduMapVersion(this);
        // A Baidu map client counts as usable only when OpenClientUtil reports version code 830 or
        // higher.
        return versionCode >= 830;
    }

    //高德地图
    private boolean isAmapInstalled() {
        return isPackageInstalled(this, "com.autonavi.minimap");
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Lists installed packages with flags 0 and compares their names exactly. A null list
        // leaves pName empty, so the result is false.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (packageInfos!=null){
            for (int i = 0; i < packageInfos.size(); i++) {
                pName.add(packageInfos.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

    // 调起百度地图客户端
    private void startBaiduNavi() {
        Intent intent = new Intent();
        // Locale.US keeps the decimal separator a dot. In a locale that uses a comma, 39.9 would
        // format as 39,900000 and break the query. %f always writes six decimals, so 39.9 becomes
        // 39.900000.
        intent.setData(Uri.parse(String.format(Locale.US, "baidumap://map/navi?location=%f,%f", mapLocation.getLatitude(), mapLocation.getLongitude())));
        startActivity(intent);
    }

    // 调起高德地图客户端
    private void startAmapNavi() {
        Intent intent = new Intent();
        // The target name goes through Uri.encode so that spaces or & inside it stay within the
        // poiname value.
        intent.setData(Uri.parse(String.format(Locale.US, "androidamap://navi?sourceApplication=%s&poiname=%s&lat=%f&lon=%f&dev=1&style=2",
                getAppName(), Uri.encode(mapLocation.getName()), mapLocation.getLatitude(), mapLocation.getLongitude())));
        // setPackage limits the intent to the client found by isAmapInstalled, so no other app
        // that handles the scheme is chosen.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Returns this app's label, or an empty string when its own ApplicationInfo lookup throws
     * NameNotFoundException.
     */
    public String getAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo == null) {
            return "";
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    // 调起web标注
    private boolean openWebMarker() {
        // The URL uses only the target's coordinates, so no own position is needed.
        double latitude = mapLocation.getLatitude();
        double longitude = mapLocation.getLongitude();
        String name = mapLocation.getName();
        String address = mapLocation.getAddress();
        WebViewerParams params = new WebViewerParams();
        // The coordinates are joined using Double.toString, which does not depend on locale, so
        // 39.9 stays 39.9. The name and address are encoded because they may contain spaces or &.
        String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html";
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent();
        intent.putExtra("webViewerParams", params);
        intent.setClass(getApplicationContext(), WebAppViewerActivity.class);
        startActivity(intent);
        return true;
    }

    private StringBuilder buildLocationString(String location, double latitude, double longitude) {
        // For location "Home" at 39.9, 116.4 this gives name:Home|latlng:39.9,116.4.
        return new StringBuilder().append("name:").append(location).append("|latlng:").append(latitude).append(",").append(longitude);
    }
}
