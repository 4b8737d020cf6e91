/*
 * Plain stand-in for the runtime-permission library, which is not served here, under its own
 * name. It asks no user: it emits whether the device has granted each permission.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission per name, in the order asked.
     */
    public Observable<Permission> requestEach(String... names) {
        return Observable.fromArray(names)
                .concatMap(name -> request(name).map(granted -> new Permission(name, granted,
                        !granted && activity.shouldShowRequestPermissionRationale(name))));
    }

    /**
     * Emits once: whether all the permissions are granted.
     */
    public Observable<Boolean> request(String... names) {
        return Observable.fromCallable(() -> {
            for (String permission : names) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
