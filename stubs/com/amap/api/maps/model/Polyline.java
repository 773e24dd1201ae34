/*
 * Stand-in for the AMap SDK's Polyline: a line made by AMap.addPolyline, with its view on the
 * stand-in map.
 */
package com.amap.api.maps.model;

import android.view.View;
import android.view.ViewGroup;

public class Polyline {
	private final View view;

	/** Made by AMap.addPolyline; view draws the line on the map. */
	public Polyline(View view) {
		this.view = view;
	}

	/** Takes the line off its map. */
	public void remove() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
