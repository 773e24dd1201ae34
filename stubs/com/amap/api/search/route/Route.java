/*
 * Stand-in for the AMap SDK's route search (a server): for every travel mode the route is the
 * straight path from the start to the target; a missing point is an AMapException, and a start
 * that is the target has no route (null).
 */
package com.amap.api.search.route;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Route {
	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	private final LatLonPoint start;
	private final LatLonPoint target;

	private Route(LatLonPoint start, LatLonPoint target) {
		this.start = start;
		this.target = target;
	}

	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws AMapException {
		if (fromAndTo.from == null || fromAndTo.to == null) {
			throw new AMapException("start or target point missing");
		}
		if (fromAndTo.from.getLatitude() == fromAndTo.to.getLatitude()
				&& fromAndTo.from.getLongitude() == fromAndTo.to.getLongitude()) {
			return null;
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.from, fromAndTo.to));
		return routes;
	}

	public LatLonPoint getStartPos() {
		return start;
	}

	public LatLonPoint getTargetPos() {
		return target;
	}

	/** The whole path, start to target. */
	public List<LatLonPoint> getShapes() {
		return Arrays.asList(start, target);
	}
}
