/*
 * Stand-in for the AMap SDK's Marker: a marker made by AMap.addMarker, with its position and snippet
 * and its view on the stand-in map.
 */
package com.amap.api.maps.model;

import android.view.View;
import android.view.ViewGroup;

public class Marker {
	private final LatLng position;
	private final String snippet;
	private final View view;

	/** Made by AMap.addMarker; view is the marker's view on the map. */
	public Marker(MarkerOptions options, View view) {
		position = options.position;
		snippet = options.snippet;
		this.view = view;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Takes the marker off its map. */
	public void remove() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
