/*
 * Stand-in for the AMap SDK's AMapLocation: a device location; its extras carry the address under
 * "desc" when one is known.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	AMapLocation(Location location) {
		super(location);
	}
}
