package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.adapter.TSConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location fix as the module records and reports it.
 */
public class TSLocation {
	private final Location location;
	private final String activity;
	private final String uuid;
	private final String timestamp;
	private JSONObject extras;

	public TSLocation(Context context, Location location, String activity) {
		this.location = location;
		this.activity = activity;
		uuid = UUID.randomUUID().toString();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		timestamp = format.format(new Date(location.getTime()));
	}

	public void setExtras(JSONObject extras) {
		this.extras = extras;
	}

	public String getUUID() {
		return uuid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject coords = new JSONObject();
		coords.put("latitude", location.getLatitude());
		coords.put("longitude", location.getLongitude());
		coords.put("accuracy", location.getAccuracy());
		coords.put("speed", location.getSpeed());
		coords.put("heading", location.getBearing());
		coords.put("altitude", location.getAltitude());

		JSONObject json = new JSONObject();
		json.put("uuid", uuid);
		json.put("timestamp", timestamp);
		json.put("coords", coords);
		json.put("activity", activity);
		if (extras != null) {
			json.put("extras", extras);
		}
		return json;
	}

	/** The JSON to record; this config holds no template, so it is {@link #toJson()}. */
	public JSONObject renderJson(TSConfig config) throws JSONException {
		return toJson();
	}
}
