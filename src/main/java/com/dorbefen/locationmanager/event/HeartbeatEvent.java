/*
 * Holds an optional location for a heartbeat and serializes it as a JSON object, nesting the
 * location's own JSON under a key built by HeartbeatEvent$SecurityExceptionEvent.getContext and
 * TemplateErrorEvent$StopServiceEvent.toJson.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatEvent {
    private TSLocation mLocation;

    public TSLocation getLocation() {
        return mLocation;
    }

    public void setLocation(TSLocation location) {
        mLocation = location;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With no location the result is an empty object; a JSONException is logged and the
            // object built so far is returned.
            if (mLocation != null) {
                json.put(TemplateErrorEvent$StopServiceEvent.toJson(HeartbeatEvent$SecurityExceptionEvent.getContext("")),
                        mLocation.toJson());
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        }
        return json;
    }
}
