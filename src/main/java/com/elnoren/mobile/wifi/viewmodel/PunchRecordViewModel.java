/*
 * Loads the punch records for a url and exposes them through one LiveData. Each requestPunch
 * detaches the previous source first, so updates from an older request can no longer overwrite a
 * newer one.
 */
package com.elnoren.mobile.wifi.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.datarepository.PunchRecordRepository;

/**
 * 某天的打卡记录
 */
public class PunchRecordViewModel extends ViewModel {

    private final MediatorLiveData<Resource2<PunchRecordResponse>> result = new MediatorLiveData<>();
    private LiveData<Resource2<PunchRecordResponse>> source;

    public LiveData<Resource2<PunchRecordResponse>> getResult() {
        return result;
    }

    public void requestPunch(String url) {
        if (source != null) {
            result.removeSource(source);
        }
        source = PunchRecordRepository.getInstance().fetchPunchRecords(url);
        // The source stays attached after loading ends, until the next requestPunch replaces it.
        result.addSource(source, result::setValue);
    }
}
