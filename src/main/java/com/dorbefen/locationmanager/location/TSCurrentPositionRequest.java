package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.ActivityRecognitionService;
import com.dorbefen.locationmanager.LocationService;

public class TSCurrentPositionRequest extends SingleLocationRequest {
	private Long maximumAge;

	public static class Builder extends SingleLocationRequest.Builder<Builder> {
		private Long maximumAge = 0L;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public TSCurrentPositionRequest build() {
			return new TSCurrentPositionRequest(this);
		}

		/**
		 * The oldest last-known location that may be returned at once.
		 * @param age maximum age of the last known location; null skips the shortcut, as 0 does
		 * @return this TSCurrentPositionRequest.Builder
		 */
		public Builder setMaximumAge (Long age) {
			maximumAge = (age != null) ? age : 0L;
			return this;
		}
	}

	protected TSCurrentPositionRequest(Builder builder) {
		super(builder);
		requestType = 2;
		maximumAge = builder.maximumAge;

		// The builder default of 0 skips the cached-fix shortcut.
		if (maximumAge > 0) {
			Location lastLocation = TSLocationManager.getInstance(context).getLastLocation();
			// A cached fix is returned at once only if it is no older than maximumAge and its
			// accuracy radius is no larger than desiredAccuracy.
			if (lastLocation != null && (LocationService.locationAge(lastLocation) <= maximumAge) && (lastLocation.getAccuracy() <= desiredAccuracy)) {
				samples = 0;
				TSLocation location = new TSLocation(context, lastLocation, ActivityRecognitionService.getLastActivity());
				if (extras != null) {
					location.setExtras(extras);
				}
				callback.onLocation(location);
			}
		}
	}

	public long getMaximumAge () { return maximumAge; }
}
