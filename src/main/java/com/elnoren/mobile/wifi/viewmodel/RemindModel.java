/*
 * Loads the current account's reminder list through a WiFiReminderRepository owned by this view
 * model and exposes it through one LiveData. Each loadRemindList detaches the previous source
 * before attaching the new one, so only the latest load reaches observers.
 */
package com.elnoren.mobile.wifi.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.wifi.apiresponse.WiFiReminder;
import com.elnoren.mobile.wifi.datarepository.WiFiReminderRepository;
import com.elnoren.study.account.AccountManager;

/**
 * 签到提醒列表
 */
public class RemindModel extends AndroidViewModel {

    private final WiFiReminderRepository repository = new WiFiReminderRepository();
    private final MediatorLiveData<Resource2<WiFiReminder>> remindListData = new MediatorLiveData<>();
    private LiveData<Resource2<WiFiReminder>> source;

    public RemindModel(@NonNull Application application) {
        super(application);
    }

    public void loadRemindList() {
        if (source != null) {
            remindListData.removeSource(source);
        }
        // puid is read from AccountManager at call time, so a load after switching accounts uses
        // the new account.
        source = repository.loadRemindInfo(getApplication(), AccountManager.getInstance().getAccount().getPuid());
        remindListData.addSource(source, remindListData::setValue);
    }

    public LiveData<Resource2<WiFiReminder>> getRemindListData() {
        return remindListData;
    }
}
