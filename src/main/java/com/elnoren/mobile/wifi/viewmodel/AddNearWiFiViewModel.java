/*
 * Holds two results for the add-nearby-Wi-Fi screen: the list fetched for the scanned networks,
 * and the response to adding the chosen networks. Each call attaches a new source to its
 * MediatorLiveData and copies every update from it. The source is detached once an update is no
 * longer loading, so a finished request stops feeding the screen. If a call is made before an
 * earlier one finishes, both sources stay attached and their updates interleave.
 */
package com.elnoren.mobile.wifi.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.wifi.api.PunchRecordApi;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.wifi.datarepository.WiFiRepository;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 添加周边 wifi：服务端没有的周边 wifi 列表，提交选中的 wifi
 */
public class AddNearWiFiViewModel extends AndroidViewModel {

    private final MediatorLiveData<Resource2<WiFiListBeanResponse>> wifiListResult = new MediatorLiveData<>();
    private final MediatorLiveData<Resource2<WiFiBaseResponse>> addWifiResult = new MediatorLiveData<>();

    public AddNearWiFiViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<WiFiListBeanResponse>> getWifiListResult() {
        return wifiListResult;
    }

    public LiveData<Resource2<WiFiBaseResponse>> getAddWifiResult() {
        return addWifiResult;
    }

    public void loadNearWifiList(String url, List<ScanResult> scanResults) {
        // url and scanResults are passed straight to WiFiRepository.fetchWifiList.
        final LiveData<Resource2<WiFiListBeanResponse>> source = WiFiRepository.getInstance().fetchWifiList(getApplication(), url, scanResults);
        wifiListResult.addSource(source, result -> {
            wifiListResult.setValue(result);
            // A null update is still passed on but does not end the request; both success and
            // error do.
            if (result != null && !result.isLoading()) {
                wifiListResult.removeSource(source);
            }
        });
    }

    public void addWifi(String datetime, String wifiJson, String enc) {
        // fid and puid are read from the current account, which must not be null. "officeApp" is
        // sent as a fixed value, and wifiJson and enc are passed as given.
        final LiveData<Resource2<WiFiBaseResponse>> source = NetworkClient.getInstance()
                .baseUrl(FanyaApiUrls.OFFICE_URL)
                .create(PunchRecordApi.class)
                .addWifi(datetime, AccountManager.getInstance().getAccount().getFid(), "officeApp",
                        AccountManager.getInstance().getAccount().getPuid(), wifiJson, enc);
        addWifiResult.addSource(source, result -> {
            addWifiResult.setValue(result);
            if (result != null && !result.isLoading()) {
                addWifiResult.removeSource(source);
            }
        });
    }
}
