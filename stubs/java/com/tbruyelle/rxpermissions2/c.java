/*
 * Plain stand-in for the runtime-permission library, which is not served here, under the name the
 * app's code uses. It asks no user: it emits whether the device has granted every permission
 * asked for.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class c {

    private final Activity activity;

    public c(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests the permissions; emits true when all of them are granted.
     */
    public Observable<Boolean> d(String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
