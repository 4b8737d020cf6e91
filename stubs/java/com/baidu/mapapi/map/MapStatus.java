/*
 * Plain stand-in for the map SDK (served only as AARs that need native code and its maker's
 * servers), under the names the app's code uses. It draws no map; it keeps the state the app sets.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
