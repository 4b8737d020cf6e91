/*
 * Lets the user pick a nearby place on a Baidu map and returns it to the caller as a map-location
 * attachment. On every resume it checks GPS and location permission and then starts continuous
 * location updates. The first fix centres the map at zoom 18, turns the OK text blue, shows the
 * centre marker and installs a listener so that each finished map move reverse-geocodes the map
 * centre. Results are sorted by distance from the centre, and the nearest place is preselected. OK
 * takes a map snapshot, builds a square thumbnail with the marker drawn on it, uploads it, stores
 * the returned URL on the attachment and finishes with RESULT_OK.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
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
import com.elnoren.core.util.ViewUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.chat.widget.LocationMapView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.sign.location.LocationManager2;
import com.elnoren.mobile.study.util.GpsUtils;
import com.elnoren.mobile.util.NoteImageUtils;
import com.elnoren.mobile.util.PreferenceUtil;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import io.reactivex.functions.Consumer;

public class MyLocationMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TitleBarView titleBar;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationMapView locationView;
    private ListView addressList;
    private TextView loadingText;
    private ImageView locateButton;
    private View loadingView;

    private AddressAdapter addressAdapter;

    private GeoCoder geoCoder;

    /**
     * Kept so that repeated onResume calls, each of which runs checkLocationPermission, do not
     * stack a second GPS dialog while one is still showing.
     */
    private AlertDialog gpsDialog;

    /**
     * Guards the one-time setup in the location callback. Updates keep arriving because isOnceOnly
     * returns false, but only the first one moves the map and installs the map-change listener.
     */
    private boolean locatedOnce = false;
    /**
     * The same list instance is handed to the adapter. Each reverse-geocode result clears and
     * refills it, then notifies the adapter.
     */
    private List<PoiInfo> poiList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location_map);

        initViews();
        initMap();

        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.tvTitle.setText(R.string.attach_location);
        titleBar.btnRight.setVisibility(View.VISIBLE);
        titleBar.btnRight.setText(R.string.ok);
        titleBar.btnRight.setOnClickListener(this);
        // Grey until the first fix turns it blue. Only the colour changes; the click is not
        // disabled, and shareSelectedLocation returns early while no place is selected.
        titleBar.btnRight.setTextColor(0xFF999999);
    }

    private void initViews() {
        titleBar = (TitleBarView) ViewUtils.findView(this, R.id.viewTitleBar);
        mapView = (MapView) ViewUtils.findView(this, R.id.bmapView);
        locationView = (LocationMapView) ViewUtils.findView(this, R.id.locationView);
        addressList = (ListView) ViewUtils.findView(this, R.id.lvAddress);
        loadingText = (TextView) ViewUtils.findView(this, R.id.tvLoading);
        locateButton = (ImageView) ViewUtils.findView(this, R.id.ivStartLocated);
        loadingView = ViewUtils.findView(this, R.id.viewLoading);
    }

    private void initMap() {

        addressAdapter = new AddressAdapter(poiList);
        addressList.setAdapter(addressAdapter);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        // 上次定位过
        String locationJson = PreferenceUtil.getString(this, "sp_my_location_data", "");
        // The preference holds a LatLng as JSON. When it is present and parses, the map opens
        // there at zoom 18 before any fix arrives, and no geocoding is done yet.
        if (!TextUtils.isEmpty(locationJson)) {
            LatLng latLng = JsonHelper.getInstance().fromJson(locationJson, LatLng.class);
            if (latLng != null) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        }

        // The listener is set on the shared LocationManager2 instance. Returning false from
        // isOnceOnly asks for repeated updates, which run until onPause calls stopLocation.
        LocationManager2.getInstance(getApplicationContext()).setLocationListener(new LocationManager2.LocationListener() {

            @Override
            public boolean isOnceOnly() {
                return false;
            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Fixes can still arrive after finish() has been called; they are dropped so the
                // map and views are not touched.
                if (ActivityUtils.isFinishing(MyLocationMapActivity.this)) {
                    return;
                }
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(0)
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude())
                        .build();
                // Every fix refreshes the my-location dot, using the reported radius as the
                // accuracy circle and a fixed direction of 0.
                baiduMap.setMyLocationData(locData);
                // 移动地图到定位的位置
                if (!locatedOnce) {
                    titleBar.btnRight.setTextColor(0xFF0099FF);
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
                    baiduMap.setMapStatus(mapStatusUpdate);
                    requestReverseGeocode();

                    // The listener is attached only after the first fix, so the restored start
                    // position from the preference never triggers a lookup. After that, each
                    // finished map status change reloads the place list for the new centre.
                    baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                        @Override
                        public void onMapStatusChangeStart(MapStatus mapStatus) {

                        }

                        @Override
                        public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

                        }

                        @Override
                        public void onMapStatusChange(MapStatus mapStatus) {

                        }

                        @Override
                        public void onMapStatusChangeFinish(MapStatus mapStatus) {
                            requestReverseGeocode();
                        }
                    });

                    locationView.setVisibility(View.VISIBLE);

                    locatedOnce = true;
                }
            }

            // Failures are ignored. The map stays where it is, and the list stays empty until a
            // fix arrives or the user pans.
            @Override
            public void onLocationFailed(BDLocation bdLocation) {

            }

        });

        locateButton.setOnClickListener(this);

        addressList.setOnItemClickListener(this);
    }

    /**
     * There are three outcomes. GPS on with permission starts location. GPS on without permission
     * asks for it, and a denial shows a message and finishes, whichever rationale branch is taken.
     * GPS off shows the dialog, unless it is already showing.
     */
    private void checkLocationPermission() {
        if (GpsUtils.isGpsEnabled(this)) {
            if (GpsUtils.hasLocationPermission(this)) {
                LocationManager2.getInstance(getApplicationContext()).startLocation();
            } else {
                // requestEach emits one Permission per requested permission; only fine location is
                // requested here, so accept runs once.
                new RxPermissions(MyLocationMapActivity.this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission aBoolean) throws Exception {
                        if (aBoolean.granted) {
                            LocationManager2.getInstance(getApplicationContext()).startLocation();
                        } else {
                            // At least one permission is denied
                            if (aBoolean.shouldShowRequestPermissionRationale) {
                                MessageBox.show(MyLocationMapActivity.this, R.string.public_permission_get_location_failed);
                                finish();
                            } else {
                                MessageBox.show(MyLocationMapActivity.this, R.string.public_permission_get_location_failed);
                                finish();
                            }
                        }
                    }
                });

            }
        } else if (gpsDialog == null || !gpsDialog.isShowing()) {
            // The dialog is not cancelable, so the user must choose. Cancel closes the screen; the
            // positive button opens GPS settings with request code 10500, which onActivityResult
            // handles.
            gpsDialog = new AlertDialog.Builder(this).setMessage(R.string.public_open_gps_tip)
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                           finish();
                        }

                    }).setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GpsUtils.openGpsSettings(MyLocationMapActivity.this, 10500);
                }
            }).setCancelable(false).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from GPS settings, GPS is checked again. If it is still off, a failure
        // message is shown and the screen closes; otherwise this follows the same permission path
        // as checkLocationPermission.
        if (requestCode == 10500) {
            if (GpsUtils.isGpsEnabled(this)) {
                if (GpsUtils.hasLocationPermission(this)) {
                    LocationManager2.getInstance(getApplicationContext()).startLocation();
                } else {
                    new RxPermissions(MyLocationMapActivity.this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission aBoolean) throws Exception {
                            if (aBoolean.granted) {
                                LocationManager2.getInstance(getApplicationContext()).startLocation();
                            } else {
                                // At least one permission is denied
                                if (aBoolean.shouldShowRequestPermissionRationale) {
                                    MessageBox.show(MyLocationMapActivity.this, R.string.public_permission_get_location_failed);
                                    finish();
                                } else {
                                    MessageBox.show(MyLocationMapActivity.this, R.string.public_permission_get_location_failed);
                                    finish();
                                }
                            }
                        }
                    });
                }
            } else {
                MessageBox.show(this, R.string.public_permission_open_gps_failed);
                finish();
            }
        } else if (requestCode == 10501) {
            if (GpsUtils.hasLocationPermission(this)) {
                LocationManager2.getInstance(getApplicationContext()).startLocation();
            } else {
               finish();
            }
        }
    }

    /**
     * 移动地图到指定经纬度位置
     */
    public void moveMapTo(LatLng latLng) {
        // Keeps the current zoom level and changes only the centre.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * 发送反地址编码请求
     */
    public void requestReverseGeocode() {
        // 搜索位置
        if (geoCoder == null) {
            // A single GeoCoder and its listener are created on first use and reused for every
            // later request; onDestroy releases the GeoCoder.
            geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {

                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    if (ActivityUtils.isFinishing(MyLocationMapActivity.this)) {
                        return;
                    }
                    // Each result, failed or not, hides the loading text and empties the list. A
                    // failure therefore shows a toast and leaves an empty list.
                    loadingText.setVisibility(View.GONE);
                    poiList.clear();

                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        ToastUtil.showToast(MyLocationMapActivity.this, "地址查询失败！");
                    }

                    List<PoiInfo> list = result != null ? result.getPoiList() : null;
                    if (list != null) {
                        // 对列表进行排序，按离地图中心点的距离进行正序排列
                        Collections.sort(list, new DistanceComparator(baiduMap.getMapStatus().target));
                        poiList.addAll(list);
                    }

                    if (!poiList.isEmpty()) {
                        // The nearest place becomes the selection, replacing any earlier one. When
                        // the list is empty, the previous selection is left as it was.
                        addressAdapter.setSelectedPoi(poiList.get(0));
                    }

                    addressAdapter.notifyDataSetChanged();
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
        }

        // Shown until onGetReverseGeoCodeResult hides it. The lookup always uses the current map
        // centre, not the GPS fix.
        loadingText.setVisibility(View.VISIBLE);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(baiduMap.getMapStatus().target));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        checkLocationPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

        // Updates stop while the screen is in the background; onResume restarts them through
        // checkLocationPermission.
        LocationManager2.getInstance(getApplicationContext()).stopLocation();
    }

    @Override
    public void onClick(View v) {
        // A visible loading view means a send is in progress, so both the locate button and OK are
        // ignored until the upload fails or the screen finishes.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (v == locateButton) {
            // 重新定位
            BDLocation bdLocation = LocationManager2.getInstance(getApplicationContext()).getLastLocation();
            if (bdLocation != null) {
                moveMapTo(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
                requestReverseGeocode();
            }
        } else {
            if (titleBar.btnRight == v) {
                shareSelectedLocation();
            }
        }
    }

    public void shareSelectedLocation() {
        // The attachment is built from the place selected in the list, not from the raw GPS fix.
        final PoiInfo poiInfo = addressAdapter.getSelectedPoi();
        if (poiInfo == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        // The my-location layer is turned off for the snapshot; sendLocation turns it back on if
        // the upload fails.
        baiduMap.setMyLocationEnabled(false);
        // 获取定位图标、地图缩略图、地址信息
        baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(final Bitmap bitmap) {
                if (ActivityUtils.isFinishing(MyLocationMapActivity.this)) {
                    return;
                }
                // Cropping, scaling and the upload call run on a new plain thread started from the
                // snapshot callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap thumbnail = makeThumbnail(bitmap);
                        Attachment attachment = buildAttachment(poiInfo);

                        sendLocation(thumbnail, attachment);
                    }
                })
                        .start();
            }

        });
    }

    /**
     * 上传截图，然后发送
     */
    private void sendLocation(Bitmap bitmap, final Attachment attachment) {
        NoteImageUtils.uploadBitmap(this, bitmap, new NoteImageUtils.UploadCallback() {

            @Override
            public void onSuccess(List<String> urls) {
                if (ActivityUtils.isFinishing(MyLocationMapActivity.this)) {
                    return;
                }
                // Only the first URL is used, as the attachment's icon URL. A null or empty list
                // is handled like an error: a toast is shown, the loading view is hidden and the
                // location layer is restored so the user can retry.
                if (urls != null && !urls.isEmpty()) {
                    Intent intent = new Intent();
                    attachment.getAtt_map_location().setIconUrl(urls.get(0));
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    attachments.add(attachment);
                    // The caller reads the result from the "attachmentList" extra as a list
                    // holding the single attachment.
                    intent.putParcelableArrayListExtra("attachmentList", attachments);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(MyLocationMapActivity.this, "发送失败！请稍后重试！");
                    loadingView.setVisibility(View.GONE);
                    baiduMap.setMyLocationEnabled(true);
                }
            }

            @Override
            public void onError(String error) {
                if (ActivityUtils.isFinishing(MyLocationMapActivity.this)) {
                    return;
                }
                ToastUtil.showToast(MyLocationMapActivity.this, R.string.send_failure_please);
                loadingView.setVisibility(View.GONE);
                baiduMap.setMyLocationEnabled(true);
            }
        });
    }

    /**
     * 生成缩略图
     */
    private Bitmap makeThumbnail(Bitmap bitmap) {
        // Takes the largest centred square. For example, a 1080x1920 snapshot gives cutLength 1080
        // with its top-left corner at (0, 420).
        int cutLength = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Point beginPoint = new Point();
        beginPoint.x = (bitmap.getWidth() - cutLength) / 2;
        beginPoint.y = (bitmap.getHeight() - cutLength) / 2;

        int thumbnailLength = DisplayUtils.dp2px(this, 60);
        // The thumbnail is capped at the crop size, so the image is only ever shrunk. At density
        // 3, 60dp is 180 px, so scale = 180/1080 ≈ 0.167 and the thumbnail is 180x180.
        if (thumbnailLength >= cutLength) {
            thumbnailLength = cutLength;
        }

        Matrix thumbnailMatrix = new Matrix();
        float scale = (float) thumbnailLength / (float) cutLength;
        thumbnailMatrix.postScale(scale, scale);

        Bitmap thumbnail = Bitmap.createBitmap(bitmap, beginPoint.x, beginPoint.y, cutLength, cutLength, thumbnailMatrix, true);
        Canvas canvas = new Canvas(thumbnail);
        Bitmap iconSource = locationView.getIconBitmap();

        Matrix iconMatrix = new Matrix();
        // The marker icon is drawn at half its size. Its left edge is at (thumbnailLength - width)
        // / 2, so it is centred horizontally, and its bottom edge sits on the thumbnail's vertical
        // middle, which is the map centre.
        iconMatrix.postScale(0.5f, 0.5f);
        Bitmap iconBitmap = Bitmap.createBitmap(iconSource, 0, 0, iconSource.getWidth(), iconSource.getHeight(), iconMatrix, true);

        canvas.drawBitmap(iconBitmap, (thumbnailLength - iconBitmap.getWidth()) / 2, thumbnailLength / 2 - iconBitmap.getHeight(), null);

        return thumbnail;
    }

    private Attachment buildAttachment(PoiInfo poiInfo) {
        AttMapLocation attMapLocation = new AttMapLocation();
        // A random UUID gives each attachment a fresh id, even when the same place is sent twice.
        attMapLocation.setId(UUID.randomUUID().toString());
        attMapLocation.setLatitude(poiInfo.location.latitude);
        attMapLocation.setLongitude(poiInfo.location.longitude);
        attMapLocation.setName(poiInfo.name);
        attMapLocation.setAddress(poiInfo.address);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(33);
        attachment.setAtt_map_location(attMapLocation);

        return attachment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo poiInfo = (PoiInfo) parent.getItemAtPosition(position);
        // The check is by reference, so tapping the row that is already selected does nothing.
        if (poiInfo == null || poiInfo == addressAdapter.getSelectedPoi()) {
            return;
        }
        addressAdapter.setSelectedPoi(poiInfo);
        moveMapTo(poiInfo.location);
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * 实现距离比较器
     *
     */
    private static class DistanceComparator implements Comparator {
        private LatLng center;

        public DistanceComparator(LatLng center) {
            this.center = center;
        }

        public int compareDistance(PoiInfo o1, PoiInfo o2) {
            double d1 = DistanceUtil.getDistance(o1.location, center);
            double d2 = DistanceUtil.getDistance(o2.location, center);
            // Equal distances compare as 0, so places at the same distance are ordered only by how
            // the sort treats ties.
            if (d1 == d2) {
                return 0;
            } else if (d1 < d2) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareDistance((PoiInfo) o1, (PoiInfo) o2);
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes without calling setResult, so the caller receives RESULT_CANCELED and no
        // attachment.
        super.onBackPressed();
    }

}
