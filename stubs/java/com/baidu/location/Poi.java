/*
 * Plain stand-in for the map and location SDK (served only as AARs that need native code and its
 * maker's servers), under the names the app's code uses. See location/LocationClient for where
 * fixes and places come from.
 */
package com.baidu.location;

public class Poi {
    private final String id;
    private final String name;
    private final double rank;

    public Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }
}
