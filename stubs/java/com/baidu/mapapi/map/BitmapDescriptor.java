// Part of the plain stand-in for the Baidu map SDK (not served here): a marker image.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
