/*
 * Stand-in for the AMap SDK's camera update: a target with a zoom, or bounds with a padding, that
 * AMap.moveCamera applies.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	final LatLng target;
	/** NaN keeps the current zoom. */
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
