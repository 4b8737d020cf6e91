/*
 * Lets the user choose nearby Wi-Fi access points and send them to the server. A device scan
 * through WifiManager fills scanResults, which go with a signed URL to the view model. The
 * server's list comes back through the view model's LiveData into nearWifiList, the adapter's
 * data. Taps toggle entries into selectedWifis, keyed by MAC address. Saving turns that selection
 * into JSON, signs it and submits it; on success the sent entries leave the list and a
 * "com.elnoren.wifi.statechange" broadcast goes out. Network callbacks inherited from
 * NetWorkDetectionActivity switch between the list and the no-Wi-Fi layout.
 */
package com.elnoren.mobile.wifi;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.RomUtil;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.mobile.wifi.bean.WiFiMacBean;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.mobile.wifi.viewmodel.AddNearWiFiViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.library.util.HashUtil;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiver hooks overridden at the bottom come from the base class and only fire after
 * initListeners calls registerNetReceiver.
 */
public class AddNearWiFiActivity extends NetWorkDetectionActivity{
    private static final String TAG = "AddNearWiFiActivity";
    private SwipeRecyclerView recyclerView;
    private WiFiListAdapter adapter;
    /**
     * Handed to the adapter in initViews and only changed in place here (clear, addAll,
     * removeAll), each time followed by notifyDataSetChanged.
     */
    private List<WiFiBean> nearWifiList = new ArrayList<>();
    /**
     * What gets submitted. It is cleared whenever a server list loads and after a successful
     * submit, so it never refers to entries from an older list.
     */
    private List<WiFiMacBean> selectedWifis = new ArrayList<>();
    private TextView saveTv;

    private AddNearWiFiViewModel viewModel;

    private SwipeRefreshLayout swipeRefresh;
    private TextView noNearWifiTv;
    private TextView nearbyTv;
    private View loadingView;
    private ActivityHandler handler;
    /**
     * Pull-to-refresh attempts since the last non-empty result. It is reset to 0 when the list has
     * items, and a value above 1 switches the empty message to a permission or GPS hint.
     */
    private int refreshCount;
    private LinearLayout noWifiLayout;
    private List<ScanResult> scanResults = new ArrayList<>();
    /**
     * Set by onRefresh and cleared only in onScanFinished, so a second pull during a running scan
     * or fetch is ignored.
     */
    private boolean refreshing = false;
    /**
     * Consecutive empty scan reads. It is reset to 0 on any non-empty read or once retries run
     * out.
     */
    private int scanRetryCount = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setttings);
        // initViews must run first: initListeners uses swipeRefresh, saveTv and adapter, which are
        // null until it assigns them.
        initViews();
        initListeners();
        scanWifi();
    }


    private void initViews(){
        viewModel = ViewModelProviders.of(this).get(AddNearWiFiViewModel.class);
        handler = new ActivityHandler(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        noNearWifiTv = (TextView) findViewById(R.id.noNearWifiTv);
        nearbyTv = (TextView) findViewById(R.id.nearbyTv);
        saveTv = (TextView) findViewById(R.id.saveTv);
        loadingView = findViewById(R.id.loading_view);
        noWifiLayout = (LinearLayout) findViewById(R.id.noWifiLayout);
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackClick(v));
        TextView titleTv = (TextView) findViewById(R.id.tvTitle);
        titleTv.setText(getResources().getString(R.string.add_attendance_wifi));
        recyclerView = (SwipeRecyclerView) findViewById(R.id.wifiRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAutoLoadMore(false);
        adapter = new WiFiListAdapter(nearWifiList);
        recyclerView.setAdapter(adapter);
        updateWifiVisibility();
    }



    private void onBackClick(View v) {
        onBackPressed();
    }

    private void initListeners(){
        registerNetReceiver();
        observeViewModel();
        swipeRefresh.setOnRefreshListener(() -> onRefresh());
        saveTv.setOnClickListener(v -> onSaveClick(v));
        adapter.setOnItemClickListener(position -> toggleSelect(position));
    }


    /**
     * refreshCount rises before scanning. A first pull that stays empty makes it 1 and keeps the
     * default text; a second empty pull makes it 2 (>1) and shows the permission hint.
     */
    private void onRefresh(){
        if (refreshing) {
            return;
        }
        refreshCount++;
        swipeRefresh.setRefreshing(true);
        refreshing = true;
        scanWifi();
    }


    private void onSaveClick(View v){
        // Nothing is sent when the selection is empty or the JSON comes back blank.
        if (!CollectionUtil.isEmpty(selectedWifis)){
            String json = buildSelectedWifiJson();
            if (!StringUtils3.isBlank(json)) {
                submitWifiList(json);
            }
        }
    }

    /**
     * 切换选中状态,按mac地址去重
     * @param position 选中位置
     */
    private void toggleSelect(int position){
        // Selection lives in two places: the bean's select flag, which the list shows, and
        // selectedWifis, which is submitted. Both are updated together here.
        WiFiBean wiFiBean = nearWifiList.get(position);

        if (!wiFiBean.getSelect()) {
            WiFiMacBean wiFiMacBean = new WiFiMacBean();
            wiFiMacBean.setMac(wiFiBean.getWifiMacAddress());
            wiFiMacBean.setWifi(wiFiBean.getWifiName());
            addSelectedWifi(wiFiMacBean);
            nearWifiList.get(position).setSelect(true);
        }else {
            removeSelectedWifi(wiFiBean);
            nearWifiList.get(position).setSelect(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A linear scan with a case-insensitive MAC comparison, so "AA:BB" and "aa:bb" count as one
     * entry and the second add is dropped.
     */
    private void addSelectedWifi(WiFiMacBean wiFiBean){
        boolean exist = false;
        for (WiFiMacBean bean : selectedWifis){
            if (bean.getWifiMacAddressString().equalsIgnoreCase(wiFiBean.getWifiMacAddressString())){
                exist = true;
                break;
            }
        }
        if (!exist){
            selectedWifis.add(wiFiBean);
        }
    }

    /**
     * Removes only the first entry whose MAC matches, ignoring case. An empty selection returns at
     * once.
     */
    private void removeSelectedWifi(WiFiBean wiFiBean){
        if (CollectionUtil.isEmpty(selectedWifis)){
            return;
        }
        for (int i= 0;i < selectedWifis.size();i++){
            if (wiFiBean.getWifiMacAddressString().equalsIgnoreCase(selectedWifis.get(i).getWifiMacAddressString())){
                selectedWifis.remove(i);
                break;
            }
        }
    }


    /**
     * Picks the list or the no-Wi-Fi layout from whether Wi-Fi is enabled right now. Unlike
     * onScanFinished it leaves noNearWifiTv alone.
     */
    private void updateWifiVisibility(){
        if (ReminderUtils.isWifiEnabled(this)){
            noWifiLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            nearbyTv.setVisibility(View.VISIBLE);
            saveTv.setVisibility(View.VISIBLE);
        }else {
            noWifiLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            saveTv.setVisibility(View.GONE);
            nearbyTv.setVisibility(View.GONE);
        }
    }

    /**
     * scanResults is cleared first so results from an earlier scan never reach the server.
     * getScanResults is read right after startScan, so it returns whatever results the system
     * holds at that moment.
     */
    private void scanWifi(){
        scanResults.clear();
        List<ScanResult> scanResult = null;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.startScan();
            scanResult = wifiManager.getScanResults();
        }
        if (!CollectionUtil.isEmpty(scanResult)){
            scanRetryCount = 0;
            scanResults.addAll(scanResult);
            fetchNearbyWifi(refreshing);
        }else {
            if (scanRetryCount < 3){//wifi返回值为空,重试3次
                scanRetryCount ++;
                scanWifi();
            }else {
                scanRetryCount = 0;
                onScanFinished();
            }
        }
    }

    private void observeViewModel(){
        // A raw Observer, so the value is cast. Results that are neither successful nor errors are
        // ignored.
        viewModel.getWifiListResult().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object resource) {
                Resource2<WiFiListBeanResponse> r = (Resource2<WiFiListBeanResponse>)resource;
                if (r.isSuccessful()) {
                    onWifiListLoaded(r);
                } else if (r.isError()) {
                    // A failed list load still ends in onScanFinished, so the spinners stop and
                    // the empty message appears.
                    onScanFinished();
                }
            }
        });
        viewModel.getAddWifiResult().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object resource) {
                Resource2<WiFiBaseResponse> r = (Resource2<WiFiBaseResponse>)resource;
                if (r.isSuccessful()) {
                    onSubmitResult(r);
                } else if (r.isError()) {
                    // A failed submit only hides the loading view. The selection stays, so the
                    // user can save again.
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }




    private void showWifiList(){
        noWifiLayout.setVisibility(View.GONE);
        nearbyTv.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        saveTv.setVisibility(View.VISIBLE);
    }

    private void showEmptyView(){
        noWifiLayout.setVisibility(View.VISIBLE);
        nearbyTv.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        saveTv.setVisibility(View.GONE);
    }

    private void fetchNearbyWifi(boolean isRefreshing){
        // The full-screen loading view appears only when Wi-Fi is on and this is not a
        // pull-to-refresh, which shows its own spinner.
        if (ReminderUtils.isWifiEnabled(this) && !isRefreshing){
            loadingView.setVisibility(View.VISIBLE);
        }
        String times = ReminderUtils.formatDateTime(System.currentTimeMillis());
        // The timestamp and the account's fid go into a bracketed string. The sign key is appended
        // and the whole is hashed, and the same times value goes to the URL builder with that
        // hash.
        String signBefore = "[datetime=" + times + "][deptId=" + AccountManager.getInstance().getAccount().getFid() + "][sign=officeApp]";
        String url = FanyaApiUrls.getNearWifiListUrl(times, HashUtil.hash(signBefore + ReminderUtils.getSignKey()));
        // The answer arrives through the getWifiListResult observer set up in observeViewModel.
        viewModel.loadNearWifiList(url,scanResults);
    }

    private void submitWifiList(String wifiListStr){
        try {
            loadingView.setVisibility(View.VISIBLE);
            String times = ReminderUtils.formatDateTime(System.currentTimeMillis());
            // This signature also covers the puid and the exact wifiListStr, so the string given
            // to addWifi below must match the hashed one character for character.
            String signBefore = "[datetime=" + times + "][deptId=" + AccountManager.getInstance().getAccount().getFid() + "][sign=officeApp][uid="
                    + AccountManager.getInstance().getAccount().getPuid() + "][wifiJson=" + wifiListStr + "]";
            String sign = HashUtil.hash(signBefore + ReminderUtils.getSignKey());
            viewModel.addWifi(times, wifiListStr, sign);
        }catch (Exception e){

        }
    }

    private void onSubmitResult(Resource2<WiFiBaseResponse> wiFiBaseResponseResource2){
        // Success needs both a response body and isSuccess(). Anything else, including a null
        // body, shows the failure toast.
        if (wiFiBaseResponseResource2.data != null && wiFiBaseResponseResource2.data.isSuccess()){
            if (!CollectionUtil.isEmpty(selectedWifis)){
                // Matches are collected first and removed afterwards with removeAll, so
                // nearWifiList is not changed while the loops walk it.
                List<WiFiBean> removeWifi = new ArrayList<>();
                for (int i =0; i < nearWifiList.size(); i++){
                    for (int j =0; j < selectedWifis.size(); j++){
                        if (nearWifiList.get(i).getWifiMacAddressString().equalsIgnoreCase(selectedWifis.get(j).getWifiMacAddressString())){
                            removeWifi.add(nearWifiList.get(i));
                        }
                    }
                }
                if (!CollectionUtil.isEmpty(removeWifi)) {
                    nearWifiList.removeAll(removeWifi);
                }
                selectedWifis.clear();
            }
            adapter.notifyDataSetChanged();
            // This activity's own receiver also listens for this action, so it comes back as
            // onConnectivityChanged and, if the list is now empty, delayedCheckWifi fetches again.
            sendWifiChangedBroadcast();
            ToastUtil.showToast(this,getResources().getString(R.string.schedule_add_success));
        }else {
            ToastUtil.showToast(this,getResources().getString(R.string.wifi_add_failed));
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The shared end point for three paths: scan retries used up, list-load error, and list
     * loaded. Each of them stops the spinners and clears refreshing here.
     */
    private void onScanFinished(){
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noNearWifiTv.setVisibility(View.GONE);
            // With items shown, the message text goes back to the default so a later empty result
            // starts from it.
            noNearWifiTv.setText(getResources().getString(R.string.try_get_near_wifi));
            refreshCount = 0;
        } else {
            // Below Android P the hint depends on the device maker (Vivo or Oppo, or any other).
            // From P onward it always asks for GPS.
            recyclerView.setVisibility(View.INVISIBLE);
            if (refreshCount > 1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                    if (RomUtil.isVivo() || RomUtil.isOppo()){
                        noNearWifiTv.setText(getResources().getString(R.string.oppo_vivo_open_location_permission));
                    }else {
                        noNearWifiTv.setText(getResources().getString(R.string.phone_location_permission));
                    }
                }else {
                    noNearWifiTv.setText(getResources().getString(R.string.nine_point_zero_system_open_gps));
                }
            }
            noNearWifiTv.setVisibility(View.VISIBLE);
        }
        swipeRefresh.setRefreshing(false);
        refreshing = false;
        loadingView.setVisibility(View.GONE);
        // From here on, delayedCheckWifi may fetch again.
        isFirstScan = false;

    }

    private void onWifiListLoaded(Resource2<WiFiListBeanResponse> r){
        // Both lists are emptied before filling, so select flags and submitted MACs always come
        // from the same response. A null body leaves the list empty and shows the empty message.
        nearWifiList.clear();
        selectedWifis.clear();
        if (r.isSuccessful() && r.data != null){
            List<WiFiBean> wifiList = r.data.getData().getWifiList();
            nearWifiList.addAll(wifiList);
        }
        onScanFinished();
    }

    private void sendWifiChangedBroadcast(){
        // This action string matches one in the filter registered by NetWorkDetectionActivity.
        Intent intent = new Intent("com.elnoren.wifi.statechange");
        sendBroadcast(intent);
    }

    private void setListVisible(boolean visible)
    {
        if(visible)
            showWifiList();
        else
            showEmptyView();

    }

    /**
     * Stays true until the first onScanFinished, so connectivity broadcasts that arrive during the
     * first scan do not start a second fetch.
     */
    private boolean isFirstScan = true;

    private void delayedCheckWifi(){
        // Posted with no delay, so it runs on a later pass of the main looper, after the current
        // receiver callback returns. A refetch reuses the last scanResults without scanning again,
        // and shows the loading view because it passes false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFirstScan && CollectionUtil.isEmpty(nearWifiList) && ReminderUtils.isWifiEnabled(AddNearWiFiActivity.this)){
                    setListVisible(true);
                    fetchNearbyWifi(false);
                }else if (!ReminderUtils.isWifiEnabled(AddNearWiFiActivity.this)){
                    setListVisible(false);
                }
            }
        },0);
    }

    /**
     * Holds the activity only through a WeakReference. handleMessage adds nothing, so it serves
     * only to post runnables.
     */
    private static class ActivityHandler extends Handler{
        private WeakReference<AddNearWiFiActivity> activityRef;

        ActivityHandler(AddNearWiFiActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private String buildSelectedWifiJson(){
        // The empty string returned here makes onSaveClick skip the submit.
        if (CollectionUtil.isEmpty(selectedWifis)){
           return "";
        }else {
          return JsonHelper.getInstance().toJson(selectedWifis);
        }
    }

    @Override
    protected void onConnectivityChanged() {
        super.onConnectivityChanged();
        delayedCheckWifi();
    }

    @Override
    protected void onMobileConnected() {
        super.onMobileConnected();
    }

    @Override
    protected void onWifiConnected() {
        super.onWifiConnected();
        // Fires only when the network-state broadcast reports Wi-Fi as CONNECTED.
        setListVisible(true);
    }

    @Override
    protected void onWifiDisconnected() {
        super.onWifiDisconnected();
        // The base receiver also sends any non-CONNECTED state here, so the list hides while Wi-Fi
        // is still connecting.
        setListVisible(false);

    }

    @Override
    protected void onWifiDisabled() {
        super.onWifiDisabled();
        setListVisible(false);
    }
}
