/*
 * Stand-in for the AMap SDK's LocationManagerProxy: hands requests on to the device's
 * android.location.LocationManager ("lbs", the SDK's network positioning, is the network provider)
 * and delivers each fix as an AMapLocation, with the address from android's Geocoder under "desc"
 * when the fix carries none.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	/** The android listener that forwards to each AMap listener. */
	private final Map<AMapLocationListener, LocationListener> forwarders = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener forwarder = forwarders.get(listener);
		if (forwarder == null) {
			forwarder = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(toAMapLocation(location));
				}
			};
			forwarders.put(listener, forwarder);
		}
		manager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
				minTime, minDistance, forwarder);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager.removeUpdates(forwarder);
		}
	}

	/** Stops every update this proxy asked for. */
	public void destory() {
		for (LocationListener forwarder : forwarders.values()) {
			manager.removeUpdates(forwarder);
		}
		forwarders.clear();
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation result = new AMapLocation(location);
		Bundle extras = location.getExtras();
		if (extras == null || extras.getString("desc") == null) {
			String desc = findAddress(location);
			if (desc != null) {
				extras = extras == null ? new Bundle() : new Bundle(extras);
				extras.putString("desc", desc);
				result.setExtras(extras);
			}
		}
		return result;
	}

	/** The first address line the Geocoder knows for the location, or null. */
	@SuppressWarnings("deprecation")
	private String findAddress(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				return found.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			// No geocoding service: the fix goes on without an address.
		}
		return null;
	}
}
