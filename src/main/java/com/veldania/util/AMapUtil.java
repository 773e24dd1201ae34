package com.veldania.util;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.search.core.LatLonPoint;

/**
 * 地图工具
 */
public class AMapUtil {

	/**
	 * False, with a short toast, while the map is not available yet.
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			Toast.makeText(context, "地图还未准备好", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Map position to search point; a null position (no location fix yet) stays null.
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		if (latlon == null) {
			return null;
		}
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}
}
