// Part of the plain stand-in for the Baidu map SDK (not served here): the installed Baidu map app.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class OpenClientUtil {

    /** The version code of the Baidu map app, 0 when it is not installed. */
    public static int getBaiduMapVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.baidu.BaiduMap", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
