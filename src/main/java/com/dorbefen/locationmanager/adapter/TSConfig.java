package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The location module's settings, read from the app's SharedPreferences.
 */
public class TSConfig {
    public static final String PREFERENCES_NAME = "TSLocationManager";

    private static TSConfig instance = null;

    private final SharedPreferences preferences;

    private TSConfig(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TSConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TSConfig(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getStopOnTerminate() {
        return preferences.getBoolean("stopOnTerminate", false);
    }

    public boolean getStartOnBoot() {
        return preferences.getBoolean("startOnBoot", false);
    }

    public boolean getSchedulerEnabled() {
        return preferences.getBoolean("schedulerEnabled", false);
    }

    public boolean getEnabled() {
        return preferences.getBoolean("enabled", false);
    }

    /** The SQL sort word for recorded locations. */
    public String getLocationsOrderDirection() {
        return preferences.getString("locationsOrderDirection", "ASC");
    }

    /** Negative means no limit. */
    public int getMaxRecordsToPersist() {
        return preferences.getInt("maxRecordsToPersist", -1);
    }
}
