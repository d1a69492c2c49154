package com.dorbefen.locationmanager.geofence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular region whose entry, exit or dwell is reported.
 */
public class TSGeofence {
    /** Thrown by {@link Builder#build()} for a geofence that lacks what it needs. */
    public static class Exception extends java.lang.Exception {
        public Exception(String message) {
            super(message);
        }
    }

    private final String identifier;
    private final float radius;
    private final double latitude;
    private final double longitude;
    private final boolean notifyOnEntry;
    private final boolean notifyOnExit;
    private final boolean notifyOnDwell;
    private final int loiteringDelay;
    private final JSONObject extras;

    private TSGeofence(Builder builder, JSONObject extras) {
        identifier = builder.identifier;
        radius = builder.radius;
        latitude = builder.latitude;
        longitude = builder.longitude;
        notifyOnEntry = builder.notifyOnEntry;
        notifyOnExit = builder.notifyOnExit;
        notifyOnDwell = builder.notifyOnDwell;
        loiteringDelay = builder.loiteringDelay;
        this.extras = extras;
    }

    public String getIdentifier() { return identifier; }

    public float getRadius() { return radius; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public boolean getNotifyOnEntry() { return notifyOnEntry; }

    public boolean getNotifyOnExit() { return notifyOnExit; }

    public boolean getNotifyOnDwell() { return notifyOnDwell; }

    public int getLoiteringDelay() { return loiteringDelay; }

    /** @return the extras, or null when there are none */
    public JSONObject getExtras() { return extras; }

    public static class Builder {
        private String identifier;
        private Float radius;
        private Double latitude;
        private Double longitude;
        private boolean notifyOnEntry;
        private boolean notifyOnExit;
        private boolean notifyOnDwell;
        private int loiteringDelay;
        private String extras;

        public Builder setIdentifier(String identifier) { this.identifier = identifier; return this; }

        public Builder setRadius(float radius) { this.radius = radius; return this; }

        public Builder setLatitude(double latitude) { this.latitude = latitude; return this; }

        public Builder setLongitude(double longitude) { this.longitude = longitude; return this; }

        public Builder setNotifyOnEntry(boolean notify) { notifyOnEntry = notify; return this; }

        public Builder setNotifyOnExit(boolean notify) { notifyOnExit = notify; return this; }

        public Builder setNotifyOnDwell(boolean notify) { notifyOnDwell = notify; return this; }

        public Builder setLoiteringDelay(int delay) { loiteringDelay = delay; return this; }

        /** @param extras JSON text, or null for none */
        public Builder setExtras(String extras) { this.extras = extras; return this; }

        public TSGeofence build() throws TSGeofence.Exception {
            if (identifier == null || identifier.isEmpty()) {
                throw new TSGeofence.Exception("A geofence needs an identifier");
            }
            if (radius == null || latitude == null || longitude == null) {
                throw new TSGeofence.Exception("Geofence " + identifier + " needs a radius, latitude and longitude");
            }
            try {
                return new TSGeofence(this, (extras != null) ? new JSONObject(extras) : null);
            } catch (JSONException e) {
                throw new TSGeofence.Exception("Geofence " + identifier + " has invalid extras: " + e.getMessage());
            }
        }
    }
}
