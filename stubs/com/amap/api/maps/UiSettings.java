/*
 * Stand-in for the AMap SDK's map UI settings: keeps the settings the app changes; the stand-in map
 * shows no controls.
 */
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
