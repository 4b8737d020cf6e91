/*
 * Each call creates a LiveDataLoader that reads the reminder info for a clock type from
 * RemindRepository on a background thread and wraps it in a WiFiReminder. The loader is registered
 * in the inherited item list before it starts.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.wifi.apiresponse.WiFiReminder;

public class WiFiReminderRepository extends WiFiItemList {
    private static final String TAG = "c";

    public LiveData<Resource2<WiFiReminder>> loadRemindInfo(final Context context, final String clockType) {
        LiveDataLoader<String, WiFiReminder> loader = new LiveDataLoader<String, WiFiReminder>() {
            @NonNull
            @Override
            protected Resource2<WiFiReminder> fetchData(String key) {
                // Any Throwable from the lookup is returned as an error resource rather than
                // thrown, so the loader's onError path is not reached here.
                try {
                    WiFiReminder body = new WiFiReminder();
                    body.setRemindInfoList(RemindRepository.getInstance(context).getRemindInfoList(clockType));
                    return Resource2.success(body);
                } catch (Throwable err) {
                    return Resource2.error(err, null);
                }
            }
        };
        // addItem notifies size listeners before the load starts. Loaders are never removed here,
        // so the size grows by one on each call.
        addItem(loader);
        return loader.load(clockType);
    }

}
