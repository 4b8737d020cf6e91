/*
 * Plain stand-in for the runtime-permission library, which is not served here, under its own
 * name. Like c (the name some code uses), it asks no user: it emits whether the device has granted
 * each permission.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;
    private final c permissions;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        permissions = new c(activity);
    }

    /**
     * Emits one Permission per name, in the order asked.
     */
    public Observable<Permission> requestEach(String... names) {
        return Observable.fromArray(names)
                .concatMap(name -> permissions.d(name).map(granted -> new Permission(name, granted,
                        !granted && activity.shouldShowRequestPermissionRationale(name))));
    }

    /**
     * Emits once: whether all the permissions are granted.
     */
    public Observable<Boolean> request(String... names) {
        return permissions.d(names);
    }
}
