package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.logger.TSLog;

/**
 * Takes the platform's location updates and keeps the newest fix.
 */
public class TSLocationManager implements LocationListener {
    private static TSLocationManager instance = null;

    private final LocationManager locationManager;
    private Location lastLocation;

    private TSLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TSLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TSLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void requestLocationUpdates() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    // Abstract before Android 11.
    @Override
    public void onStatusChanged(String provider, int status, android.os.Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    /** The last fix that the updates delivered, or else the newest last-known fix of the providers. */
    public Location getLastLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                TSLog.logger.warn(TSLog.warn(e.getMessage()));
            }
        }
        return newest;
    }
}
