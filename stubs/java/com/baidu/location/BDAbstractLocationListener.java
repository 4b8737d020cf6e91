/*
 * Plain stand-in for the map and location SDK (served only as AARs that need native code and its
 * maker's servers), under the names the app's code uses. See location/LocationClient for where
 * fixes and places come from.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
