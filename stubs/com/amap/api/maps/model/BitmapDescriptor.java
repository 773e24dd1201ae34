/*
 * Stand-in for the AMap SDK's BitmapDescriptor: the bitmap a marker is shown with.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
