/*
 * Stand-in for the AMap SDK's map (a renderer): keeps its markers, lines, camera (target and zoom),
 * UI settings and listeners in memory and draws no tiles. Its view is a plain FrameLayout holding a
 * view for each marker and line; it places nothing by coordinates: each marker sits at its own size
 * in the centre, the info window at its own size at the top, centred across. A tap on a marker goes
 * to the marker click listener and, unless that consumes it, shows the InfoWindowAdapter's window;
 * a tap on that window goes to the info window click listener. The first layout of the view reports
 * onMapLoaded.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 10;
	private boolean loaded;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnMapLoadedListener mapLoadedListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;

	AMap(Context context) {
		view = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				if (!loaded) {
					loaded = true;
					post(new Runnable() {
						@Override
						public void run() {
							if (mapLoadedListener != null) {
								mapLoadedListener.onMapLoaded();
							}
						}
					});
				}
			}
		};
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		} else {
			target = update.target;
			zoom = update.zoom;
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Bitmap icon = (options.getIcon() != null ? options.getIcon()
				: BitmapDescriptorFactory.defaultMarker(0f)).getBitmap();
		ImageView markerView = new ImageView(view.getContext());
		markerView.setImageBitmap(icon);
		final Marker marker = new Marker(options, markerView);
		markerView.setTag(marker);
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
			}
		});
		view.addView(markerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		View lineView = new View(view.getContext());
		lineView.setTag(options);
		view.addView(lineView, 0);
		return new Polyline(lineView);
	}

	/** Removes every marker, line and the info window. */
	public void clear() {
		view.removeAllViews();
		infoWindow = null;
	}

	private void showInfoWindow(Marker marker) {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		final Marker shown = marker;
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(shown);
				}
			}
		});
		infoWindow = window;
		view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}
}
