package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;

/**
 * Starts the location module's work.
 */
public class BackgroundGeolocation {
    private static BackgroundGeolocation instance = null;

    private final Context context;

    private BackgroundGeolocation(Context context) {
        this.context = context;
    }

    public static synchronized BackgroundGeolocation getInstance(Context context, Intent intent) {
        if (instance == null) {
            instance = new BackgroundGeolocation(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts tracking: the platform's location updates are requested. */
    public void startOnBoot() {
        TSLog.logger.info(TSLog.ok("startOnBoot"));
        TSLocationManager.getInstance(context).requestLocationUpdates();
    }

    /**
     * Stand-in: the schedule's times are held nowhere in this code, so no scheduler runs; the
     * request is only logged.
     */
    public void startSchedule() {
        TSLog.logger.info(TSLog.info("startSchedule"));
    }
}
