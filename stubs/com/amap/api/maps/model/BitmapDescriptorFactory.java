/*
 * Stand-in for the AMap SDK's BitmapDescriptorFactory: the default marker is a plain block in the
 * colour of the given hue (0 red, 120 green, 240 blue).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor defaultMarker(float hue) {
		Bitmap bitmap = Bitmap.createBitmap(24, 36, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.HSVToColor(new float[] { hue, 1f, 0.9f }));
		return new BitmapDescriptor(bitmap);
	}
}
