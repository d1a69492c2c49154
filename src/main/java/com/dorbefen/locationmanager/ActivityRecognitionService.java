package com.dorbefen.locationmanager;

/**
 * Holds the last detected activity. Detection needs Google Play services, which this build
 * doesn't have, so the activity stays unknown.
 */
public class ActivityRecognitionService {
    private static String lastActivity = "unknown";

    public static String getLastActivity() {
        return lastActivity;
    }
}
