/*
 * Stand-in for the AMap SDK's MarkerOptions: position, snippet and icon of a marker to add.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String snippet;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
