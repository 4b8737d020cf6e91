/*
 * Plain stand-in for the map SDK (served only as AARs that need native code and its maker's
 * servers), under the names the app's code uses. It draws no map; it keeps the state the app sets.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
