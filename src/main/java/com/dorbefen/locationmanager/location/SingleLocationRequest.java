package com.dorbefen.locationmanager.location;

import android.content.Context;

import org.json.JSONObject;

/**
 * A request for one location, answered through its callback.
 */
public abstract class SingleLocationRequest {
	protected Context context;
	protected int requestType;
	protected int desiredAccuracy;
	/** Fixes still to take before the request is answered. */
	protected int samples = 3;
	protected JSONObject extras;
	protected TSLocationCallback callback;

	public abstract static class Builder<T extends Builder<T>> {
		private final Context context;
		private int desiredAccuracy;
		private JSONObject extras;
		private TSLocationCallback callback;

		public Builder(Context context) {
			this.context = context;
		}

		public abstract SingleLocationRequest build();

		@SuppressWarnings("unchecked")
		public T setCallback(TSLocationCallback callback) {
			this.callback = callback;
			return (T) this;
		}

		/** @param accuracy the largest accuracy radius accepted, in meters */
		@SuppressWarnings("unchecked")
		public T setDesiredAccuracy(int accuracy) {
			desiredAccuracy = accuracy;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setExtras(JSONObject extras) {
			this.extras = extras;
			return (T) this;
		}
	}

	protected SingleLocationRequest(Builder<?> builder) {
		context = builder.context;
		desiredAccuracy = builder.desiredAccuracy;
		extras = builder.extras;
		callback = builder.callback;
	}
}
