/*
 * Stand-in for the AMap SDK's PolylineOptions: the points, colour and width of a line to add.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color;
	private float width;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int argb) {
		color = argb;
		return this;
	}

	public PolylineOptions width(float px) {
		width = px;
		return this;
	}
}
