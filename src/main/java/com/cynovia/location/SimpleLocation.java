package com.cynovia.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * One position from Android's LocationManager: the network provider, GPS when fine, or the passive
 * provider. The listener hears each new position, or that none can be had.
 */
public class SimpleLocation {
	public interface Listener {
		void onPositionChanged();

		void onUnableToGetPosition();
	}

	private final LocationManager locationManager;
	private final String provider;
	private final long intervalMs;
	private Location position;
	private Listener listener;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			position = location;
			if (listener != null) {
				listener.onPositionChanged();
			}
		}

		@Override
		public void onProviderDisabled(String name) {
			if (listener != null) {
				listener.onUnableToGetPosition();
			}
		}
	};

	/**
	 * Without requireNew the last known position counts until a new one comes.
	 */
	public SimpleLocation(Context context, boolean fine, boolean passive, long intervalMs, boolean requireNew) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		provider = passive ? LocationManager.PASSIVE_PROVIDER
				: fine ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		this.intervalMs = intervalMs;
		if (!requireNew) {
			position = locationManager.getLastKnownLocation(provider);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Starts listening on the main looper. A provider that is off or missing reports
	 * onUnableToGetPosition at once; a last known position is reported at once.
	 */
	public void beginUpdates() {
		if (!locationManager.getAllProviders().contains(provider) || !locationManager.isProviderEnabled(provider)) {
			if (listener != null) {
				listener.onUnableToGetPosition();
			}
			return;
		}
		locationManager.requestLocationUpdates(provider, intervalMs, 0, updates, Looper.getMainLooper());
		if (position != null && listener != null) {
			listener.onPositionChanged();
		}
	}

	public void endUpdates() {
		locationManager.removeUpdates(updates);
	}

	public double getLatitude() {
		return position == null ? 0 : position.getLatitude();
	}

	public double getLongitude() {
		return position == null ? 0 : position.getLongitude();
	}
}
