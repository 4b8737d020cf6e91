/*
 * Lets the user pick a nearby place on a Baidu map and returns the chosen PoiInfo as the activity
 * result under the key "poiInfo". initMap registers a location callback and starts location. Each
 * fix centres the map, draws the avatar marker and calls reverseGeocode, whose answer refills
 * poiList, the list PoiAdapter displays, and selects its first entry. Only places within
 * MAX_DISTANCE_METERS of the fix are kept, and the user's own position goes first when
 * ReminderUtils accepts the fix. Tapping a row moves the marker and changes the selection. The
 * Wi-Fi hooks show or hide a tip that opens the Wi-Fi settings.
 */
package com.elnoren.mobile.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.util.LocationHelper;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * WiFi定位地图选点窗体
 */
public class WiFiLocationMapActivity extends NetWorkDetectionActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {
    private static final String TAG = "WiFiLocationMapActivity";
    /**
     * Request codes that onActivityResult uses to tell the two settings screens apart.
     */
    private static final int REQUEST_CODE_WIFI_SETTINGS = 1;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;


    /**
     * 定位信息最大的有效范围 单位：米
     */
    private static final int MAX_DISTANCE_METERS = 100;
    private ListView listView;
    private MapView mapView;
    private BaiduMap baiduMap;
    private ImageView refreshIv;
    private Button rightButton;
    private View loadingView;
    private TextView loadingTipsTv;
    private PoiAdapter poiAdapter;
    /**
     * Also the adapter's data, so the list is refilled in place and the adapter is told with
     * notifyDataSetChanged.
     */
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();
    private View markerView;
    private TextView locationTipsTv;
    /**
     * Stays null until the first fix arrives; while it is null, the distance filter in
     * onGetReverseGeoCodeResult keeps no places.
     */
    private LatLng myLatLng;
    private Handler handler = new Handler();
    private GeoCoder mSearch;
    /**
     * The raw fix, used to build the user's own entry at the top of the list.
     */
    private BDLocation myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_location_map);
        initViews();
        initMap();
    }

    private void onLeftClick(View view) {
        onBackPressed();
    }

    private void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(v -> onLeftClick(v));
        rightButton = (Button) findViewById(R.id.btnRight);
        locationTipsTv = (TextView) findViewById(R.id.locationTipsTv);
        mapView = (MapView) findViewById(R.id.mapView);
        listView = (ListView) findViewById(R.id.locationLv);
        loadingTipsTv = (TextView) findViewById(R.id.tvLoading);
        refreshIv = (ImageView) findViewById(R.id.refreshLocationIv);
        loadingView = findViewById(R.id.viewLoading);
        initMarkerView();
        registerNetReceiver();
    }

    private void initMap() {
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(getResources().getString(R.string.refresh_location));
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(this);
        // Grey until a fix arrives and the callback turns it blue. The colour only shows the
        // state: confirmSelection itself does nothing while no place is selected.
        rightButton.setTextColor(0xff999999);
        poiAdapter = new PoiAdapter(poiList);
        listView.setAdapter(poiAdapter);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        mapView.removeViewAt(1);
        baiduMap = mapView.getMap();
        // Needed so that the setMyLocationData call in the location callback draws the location
        // dot.
        baiduMap.setMyLocationEnabled(true);
        checkWifiTips();
        // 设置回调，刷新地址。
        LocationHelper.getInstance(getApplicationContext()).setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A fix can arrive after the activity has started finishing, and then the views
                // are left alone.
                if (ActivityUtils.isFinishing(WiFiLocationMapActivity.this)) {
                    return;
                }
                myLocation = bdLocation;
                myLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // The dot is drawn with a fixed accuracy of 100 and direction 0, whatever the fix
                // reports.
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(100)
                        .direction(0).latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                baiduMap.setMyLocationData(locationData);
                rightButton.setTextColor(0xff0099ff);
                // Centres the map on the fix at zoom 18 before reverseGeocode, because
                // reverseGeocode looks up the map status target, not the fix itself.
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(myLatLng, 18);
                baiduMap.setMapStatus(update);
                reverseGeocode();

                // Clears every overlay so that only one marker remains after repeated fixes.
                baiduMap.clear();
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
                MarkerOptions option = new MarkerOptions()
                        .position(myLatLng)
                        .icon(bitmap)
                        .zIndex(9).draggable(false);
                baiduMap.addOverlay(option);
            }

            @Override
            public boolean isSingleShot() {
                // Each fix request is single shot, so the refresh icon calls startLocation again
                // to get a new fix.
                return true;
            }

            @Override
            public void onLocationFailed(BDLocation errorLocation) {

            }
        });
        LocationHelper.getInstance(getApplicationContext()).startLocation();
        refreshIv.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        locationTipsTv.setOnClickListener(this);
    }

    private void initMarkerView() {
        // Inflated with no parent, only to render marker bitmaps with fromView. Glide fills the
        // avatar later, so a marker drawn before the image arrives shows the view as it was at
        // that moment.
        markerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_map_marker_view, null);
        RoundedImageView userHeaderIv = (RoundedImageView) markerView.findViewById(R.id.userHeaderIv);
        Glide.with(WiFiLocationMapActivity.this).
                load(AccountManager.getInstance().getAccount().getPic()).
                into(userHeaderIv);

    }

    /**
     * Keeps the current zoom and does not geocode again, so the list and the selection stay as
     * they are.
     */
    public void moveMarkerTo(LatLng latLng) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(update);

        baiduMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .zIndex(9).draggable(false);
        baiduMap.addOverlay(option);
    }


    public void reverseGeocode() {
        // One GeoCoder is reused for all requests. Its result arrives in onGetReverseGeoCodeResult,
        // which hides the tip shown below.
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
        }
        loadingTipsTv.setVisibility(View.VISIBLE);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduMap.getMapStatus().target));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        LocationHelper.getInstance(this).stopLocation();
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the loading view is visible.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (v == refreshIv) {
            LocationHelper.getInstance(getApplicationContext()).startLocation();
        } else if (rightButton == v) {
            confirmSelection();
        } else if (v == locationTipsTv) {
            openWifiSettings();
        }
    }

    public void confirmSelection() {
        PoiInfo poiInfo = poiAdapter.getSelectedPoi();
        // Null when the last result produced no places; the screen then stays open.
        if (poiInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("poiInfo", poiInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo poiInfo = (PoiInfo) parent.getItemAtPosition(position);
        // Compared by reference, so tapping the row that is already selected does nothing.
        if (poiInfo != null && poiInfo != poiAdapter.getSelectedPoi()) {
            poiAdapter.setSelectedPoi(poiInfo);
            //复位经纬度
            moveMarkerTo(poiInfo.location);
            poiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override

    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (ActivityUtils.isFinishing(this)) {
            return;
        }
        loadingTipsTv.setVisibility(View.GONE);
        // Cleared before the checks, so an error or empty result leaves an empty list with nothing
        // selected.
        poiList.clear();
        if (result != null && CollectionUtil.isEmpty(result.getPoiList()) == false && result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> tempPoiList = result.getPoiList();
            if(CollectionUtil.isEmpty(tempPoiList) == false){
                // Sorts the result's own list in place, nearest first, by distance from the map
                // centre. The filter that follows measures from the fix, so after a row tap the
                // two points differ.
                Collections.sort(tempPoiList,new PoiDistanceComparator(baiduMap.getMapStatus().target));
                List<PoiInfo> validPoiList = new ArrayList<>();
                for (int i=0;i < tempPoiList.size();i++){
                    PoiInfo poiInfo = tempPoiList.get(i);
                    // For example, a place 80 m from the fix is kept and one 120 m away is
                    // dropped.
                    if(poiInfo != null && myLatLng != null && DistanceUtil.getDistance(poiInfo.location, myLatLng) <= MAX_DISTANCE_METERS){
                        validPoiList.add(poiInfo);
                    }
                }

                poiList.addAll(validPoiList);
                // The user's own entry is named after the fix's first Poi, or after its address
                // string when it has none. It goes in at index 0, so it becomes the default
                // selection.
                if(ReminderUtils.isLocationValid(myLocation)){
                    //添加第一个项
                    PoiInfo userPoi = new PoiInfo();
                    if(CollectionUtil.isEmpty(myLocation.getPoiList())){
                        userPoi.name = myLocation.getAddrStr();
                    }else {
                        Poi poi1 = myLocation.getPoiList().get(0);
                        userPoi.name = poi1.getName();
                    }
                    userPoi.address = myLocation.getAddrStr();
                    userPoi.location = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
                    userPoi.city = myLocation.getCity();
                    poiList.add(0,userPoi);
                }
            }
        }
        // Whatever ends up at index 0 is selected, so confirming without tapping a row returns it.
        if (CollectionUtil.isEmpty(poiList) == false) {
            poiAdapter.setSelectedPoi(poiList.get(0));
        } else {
            poiAdapter.setSelectedPoi(null);
        }
        poiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    protected void onWifiDisabled() {
        super.onWifiDisabled();
        locationTipsTv.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onConnectivityChanged() {
        super.onConnectivityChanged();
        delayRefresh();
    }

    @Override
    protected void onWifiConnected() {
        super.onWifiConnected();
        //wifi打开
        refreshIv.performClick();
        delayRefresh();
    }

    @Override
    protected void onWifiEnabled() {
        super.onWifiEnabled();
        delayRefresh();
    }

    private void checkWifiTips() {
        if (!ReminderUtils.isWifiEnabled(this)) {
            locationTipsTv.setVisibility(View.VISIBLE);
            locationTipsTv.setText(getResources().getString(R.string.open_wifi_button_tips));
        }
    }

    private void openWifiSettings() {
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_WIFI_SETTINGS);
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void delayRefresh() {
        // Wi-Fi state is read again 20 ms later, not inside the callback that reported the change.
        handler.postDelayed(()-> updateTipsVisibility(), 20);
    }

    private void updateTipsVisibility() {
        if (ReminderUtils.isWifiEnabled(getApplicationContext())) {
            locationTipsTv.setVisibility(View.GONE);
        } else {
            locationTipsTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            boolean result = ReminderUtils.isLocationEnabled(this);
            locationTipsTv.setVisibility(result ? View.GONE : View.VISIBLE);
        }else if (requestCode == REQUEST_CODE_WIFI_SETTINGS){
            delayRefresh();
        }
    }

    /**
     * Raw Comparator that casts both arguments to PoiInfo and orders them by ascending distance
     * from origin.
     */
    private static class PoiDistanceComparator implements Comparator{
        private LatLng origin;
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareDistance((PoiInfo) o1, (PoiInfo) o2);
        }

        public PoiDistanceComparator(LatLng point){
            origin = point;
        }

        public int compareDistance(PoiInfo poi1,PoiInfo poi2){
            double distance1 = DistanceUtil.getDistance(poi1.location,origin);
            double distance2 = DistanceUtil.getDistance(poi2.location,origin);
            // Equal distances give 0, so the place list is not reordered among ties. For example,
            // 30 m against 50 m gives -1, and the nearer place comes first.
            if(distance1 == distance2){
                return 0;
            }
            return distance1 < distance2 ? -1 : 1;
        }
    }
}
