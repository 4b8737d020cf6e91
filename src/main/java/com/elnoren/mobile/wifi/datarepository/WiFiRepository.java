/*
 * Sends office requests and fetches the server's Wi-Fi list through NetworkClient and
 * PunchRecordApi, taking fid and puid from the current account in AccountManager. The parser in
 * fetchWifiList decodes the server list. It then compares that list with the supplied scan
 * results, or with a fresh scan when none are given. The response it builds lists only the nearby
 * networks whose BSSID the server does not already have. All results come back as LiveData of
 * Resource2. sendOfficeRequestLive copies the network LiveData's values into a MediatorLiveData of
 * its own.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;

import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.api.PunchRecordApi;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.mobile.wifi.bean.WiFiListBean;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class WiFiRepository {
    private static final String TAG = "a";

    private static WiFiRepository instance;
    public WiFiRepository() {

    }
    /**
     * Creates the instance on first use and checks again under the class lock, so concurrent first
     * calls create only one instance.
     */
    public static WiFiRepository getInstance() {
        if(instance == null){
            synchronized(WiFiRepository.class){
                if(instance == null){
                    instance = new WiFiRepository();
                }
            }
        }
        return instance;
    }


    /**
     * 发送office请求
     */
    public LiveData<Resource2<WiFiBaseResponse>> sendOfficeRequest(String access_token, String mac, String mId) {
        // Both timeouts are set to 50 * 1000 before the API is created. The fid and puid are read
        // from the current account at the moment of the call.
        return NetworkClient.getInstance().connectTimeout(50 * 1000).readTimeout(50 * 1000)
                .baseUrl("http://support.office.elnoren.com")
                .create(PunchRecordApi.class)
                .sendOfficeRequest(access_token, AccountManager.getInstance().getAccount().getFid(), "officeApp", AccountManager.getInstance().getAccount().getPuid(), mac, mId);
    }

    /**
     * 发送office请求
     */
    public  MediatorLiveData<Resource2<WiFiBaseResponse>> sendOfficeRequestLive(String access_token, String mac, String mId) {
        final MediatorLiveData<Resource2<WiFiBaseResponse>> liveData= new MediatorLiveData<>();
        final LiveData<Resource2<WiFiBaseResponse>> mediators = NetworkClient.getInstance().connectTimeout(50 * 1000).readTimeout(50 * 1000)
                .baseUrl("http://support.office.elnoren.com")
                .create(PunchRecordApi.class)
                .sendOfficeRequest(access_token, AccountManager.getInstance().getAccount().getFid(), "officeApp", AccountManager.getInstance().getAccount().getPuid(), mac, mId);

        // MediatorLiveData only observes its source while the returned liveData has an active
        // observer, so values are forwarded only in that state.
        liveData.addSource(mediators, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                postResult((Resource2<WiFiBaseResponse>) o);
            }
            public void postResult(@Nullable Resource2<WiFiBaseResponse> result) {
                // postValue hands the value to the main thread. When several values are posted
                // before it runs, only the latest is delivered.
                liveData.postValue(result);
            }

        });
        return liveData;
    }
    /**
     * 获取wifi列表
     */
    public LiveData<Resource2<WiFiListBeanResponse>> fetchWifiList(Context context,String mapURL, List<ScanResult> scanResults) {

        // The parser replaces the server's list with the filtered list of nearby networks, so
        // callers never receive the server's list itself.
        ResponseBodyParser converter = new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            public WiFiListBeanResponse parseBody(ResponseBody body) throws IOException {
                String resultStr = body.string();

                // A null or empty scanResults triggers a scan now. scanWifi can return null, and
                // filterNewWifiBeans then yields an empty list.
                List<ScanResult> wifiList = CollectionUtil.isEmpty(scanResults) ? scanWifi(context) : scanResults;
                WiFiListBeanResponse wifiListResponse = buildWifiListResponse(
                        JsonHelper.getInstance().fromJson(resultStr, WiFiListBeanResponse.class).getData().getWifiList(),
                        wifiList);
                return wifiListResponse;
            }
        };
        return NetworkClient.getInstance().withParser(converter).connectTimeout(50 * 1000).readTimeout(50 * 1000)
                .baseUrl("http://support.office.elnoren.com")
                .create(PunchRecordApi.class)
                .getWifiList(mapURL);
    }
    /**
     * Returns null when the WifiManager is unavailable or has no results. startScan only requests
     * a scan; getScanResults returns the results the system currently holds.
     */
    public List<ScanResult> scanWifi(Context context){
        List<ScanResult>  scanResults = null;
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            mWifiManager.startScan();
            List<ScanResult> scanResults1list = mWifiManager.getScanResults();
            //更新周边wifi
            if (scanResults1list != null) {
                scanResults = scanResults1list;
            }

        }
        return scanResults;
    }
    /**
     *
     * @param wifiBeans 服务端wifi列表
     * @param wifiList 周边wifi列表
     */
    private WiFiListBeanResponse buildWifiListResponse( List<WiFiBean> wifiBeans ,List<ScanResult> wifiList){
        // The response carries only the filtered list in its data.
        List<WiFiBean> wifiListBeans = filterNewWifiBeans(wifiBeans,wifiList);
        WiFiListBeanResponse response = new WiFiListBeanResponse();
        WiFiListBean data = new WiFiListBean();
        data.setWifiList(wifiListBeans);
        response.setData(data);
        return response;
    }
    /**
     * 周边wifi中不在服务端wifi列表里的数据
     *
     * @param wifiBeans 服务端wifi
     * @param wifiList  周边wifi
     * @return 服务端没有记录的周边wifi
     */
    private List<WiFiBean> filterNewWifiBeans(List<WiFiBean> wifiBeans, List<ScanResult> wifiList) {
        List<WiFiBean> result = new ArrayList<>();

        try {
            // If either list is empty, nothing is returned, so with no server entries even unknown
            // nearby networks are left out.
            if (CollectionUtil.isEmpty(wifiBeans) || CollectionUtil.isEmpty(wifiList)) {
                return result;
            }
            // Copied so that removeAll below leaves the caller's scan list unchanged.
            wifiList = new ArrayList<>(wifiList);
            List<ScanResult> temp = new ArrayList<>();
            for (int i = 0; i < wifiList.size(); i++) {
                for (int j = 0; j < wifiBeans.size(); j++) {
                    // The server MAC string is compared case-insensitively with the BSSID after
                    // formatting by ReminderUtils.formatMac; any match marks the scan result as
                    // already known.
                    if (wifiBeans.get(j).getWifiMacAddressString().equalsIgnoreCase(ReminderUtils.formatMac(wifiList.get(i).BSSID))) {
                        temp.add(wifiList.get(i));
                    }
                }
            }

            if (!CollectionUtil.isEmpty(temp) && !CollectionUtil.isEmpty(wifiList)) {
                // Removes every known scan result; a result matched by several server entries
                // appears in temp more than once, but it is removed the same way.
                wifiList.removeAll(temp);
            }

            //将服务端没有记录的wifi添加到list中
            for (int i = 0; i < wifiList.size(); i++) {
                ScanResult wifiInfo = wifiList.get(i);
                WiFiBean WiFiBean = new WiFiBean();
                // Networks with an empty SSID are skipped. The raw BSSID, not the formatted one,
                // is stored in the bean.
                if (!StringUtils3.isEmpty(wifiInfo.SSID)) {

                    WiFiBean.setWifiName(wifiInfo.SSID);
                    WiFiBean.setWifiMacAddress(wifiInfo.BSSID);
                    result.add(WiFiBean);
                }
            }
        }catch (Exception e){

        }
        // Also reached after the catch above; the list then holds only the beans added before the
        // exception.
        return result;
    }
}
