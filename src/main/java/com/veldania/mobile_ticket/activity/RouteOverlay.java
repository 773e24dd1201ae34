/*
 * Puts one route's start marker, end marker and shape line on an AMap, and takes them off again.
 * The constructor fixes the line width from the screen density. addMarkerLine adds the three
 * objects and keeps their handles, and removeFromMap removes them and nulls them one by one.
 * Callers remove before adding again, because a second addMarkerLine overwrites the kept handles.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;

/**
 * Draws one route on the map: a start marker, an end marker and the line between them. It only
 * removes what it added itself.
 */
public class RouteOverlay {
	private AMap aMap;
	private Route route;
	private float lineWidth;
	private Marker startMarker;
	private Marker endMarker;
	private Polyline line;

	/**
	 * Density scales the width, so at density 2.0 the line is 8 px wide.
	 */
	public RouteOverlay(Context context, AMap aMap, Route route) {
		this.aMap = aMap;
		this.route = route;
		// 4dp wide line
		lineWidth = 4 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Each handle is nulled after removal, so a repeated call, or a call before addMarkerLine,
	 * removes nothing.
	 */
	public void removeFromMap() {
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}
		if (endMarker != null) {
			endMarker.remove();
			endMarker = null;
		}
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	public void addMarkerLine() {
		// 起点绿色，终点红色
		startMarker = aMap.addMarker(markerAt(route.getStartPos(), "起点", 120.0F));
		endMarker = aMap.addMarker(markerAt(route.getTargetPos(), "终点", 0.0F));

		PolylineOptions options = new PolylineOptions();
		// Shape points are converted in the route's own order, and the line joins them in that
		// order.
		for (LatLonPoint point : route.getShapes()) {
			options.add(toLatLng(point));
		}
		options.color(0xFF1E6FD9);
		options.width(lineWidth);
		line = aMap.addPolyline(options);
	}

	/**
	 * The snippet is the text the marker carries (the navigation test finds the route ends by 起点
	 * and 终点). The hue picks the colour of the default pin.
	 */
	private MarkerOptions markerAt(LatLonPoint point, String snippet, float hue) {
		MarkerOptions options = new MarkerOptions();
		options.position(toLatLng(point));
		options.snippet(snippet);
		options.icon(BitmapDescriptorFactory.defaultMarker(hue));
		return options;
	}

	/**
	 * Latitude comes first in both coordinate types.
	 */
	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
