package com.dorbefen.locationmanager;

import android.location.Location;

public class LocationService {
    /** The fix's age in milliseconds. */
    public static long locationAge(Location location) {
        return System.currentTimeMillis() - location.getTime();
    }
}
