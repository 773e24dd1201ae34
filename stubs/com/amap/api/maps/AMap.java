/*
 * Stand-in for the AMap SDK's map: keeps its markers, lines, camera (target and zoom), UI settings
 * and listeners in memory. Its view is a plain FrameLayout with no tiles: each marker is a small
 * view of its icon and each line a view drawing its points, placed by a Web Mercator projection
 * around the camera target. A tap on a marker goes to the marker click listener and, unless that
 * consumes it, opens the InfoWindowAdapter's window above the marker; a tap on that window goes to
 * the info window click listener. The first layout of the view reports onMapLoaded.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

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
	private View infoWindowMarkerView;

	AMap(Context context) {
		view = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				place();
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
			// The zoom that fits the bounds into the view less the padding; a single point gets the
			// highest zoom. Before the view has a size only the target changes.
			double width = view.getWidth() - 2 * update.padding;
			double height = view.getHeight() - 2 * update.padding;
			if (width > 0 && height > 0) {
				double fit = Math.min(width / (256 * (worldX(ne) - worldX(sw))),
						height / (256 * (worldY(sw) - worldY(ne))));
				zoom = (float) Math.max(MIN_ZOOM, Math.min(Math.log(fit) / Math.log(2), MAX_ZOOM));
			}
		} else {
			target = update.target;
			if (!Float.isNaN(update.zoom)) {
				zoom = Math.max(MIN_ZOOM, Math.min(update.zoom, MAX_ZOOM));
			}
		}
		place();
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
					showInfoWindow(marker, v);
				}
			}
		});
		view.addView(markerView, new FrameLayout.LayoutParams(icon.getWidth(), icon.getHeight()));
		place();
		return marker;
	}

	public Polyline addPolyline(final PolylineOptions options) {
		View lineView = new View(view.getContext()) {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			protected void onDraw(Canvas canvas) {
				paint.setColor(options.getColor());
				paint.setStrokeWidth(options.getWidth());
				List<LatLng> points = options.getPoints();
				for (int i = 1; i < points.size(); i++) {
					float[] from = toScreen(points.get(i - 1)), to = toScreen(points.get(i));
					canvas.drawLine(from[0], from[1], to[0], to[1], paint);
				}
			}
		};
		// Lines lie under the markers.
		view.addView(lineView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return new Polyline(lineView);
	}

	/** Removes every marker, line and the info window. */
	public void clear() {
		view.removeAllViews();
		infoWindow = null;
		infoWindowMarkerView = null;
	}

	private void showInfoWindow(Marker marker, View markerView) {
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
		infoWindowMarkerView = markerView;
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		place();
	}

	/** Puts each marker's tip on its position, the info window above its marker, redraws lines. */
	private void place() {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child.getTag() instanceof Marker) {
				float[] p = toScreen(((Marker) child.getTag()).getPosition());
				child.setTranslationX(p[0] - child.getLayoutParams().width / 2f);
				child.setTranslationY(p[1] - child.getLayoutParams().height);
			} else {
				child.invalidate();
			}
		}
		if (infoWindow != null) {
			if (infoWindowMarkerView.getParent() == view) {
				infoWindow.setTranslationX(infoWindowMarkerView.getTranslationX()
						+ (infoWindowMarkerView.getLayoutParams().width - infoWindow.getMeasuredWidth()) / 2f);
				infoWindow.setTranslationY(infoWindowMarkerView.getTranslationY() - infoWindow.getMeasuredHeight());
			} else {
				// Its marker was removed.
				view.removeView(infoWindow);
				infoWindow = null;
			}
		}
	}

	private float[] toScreen(LatLng point) {
		double scale = 256 * Math.pow(2, zoom);
		return new float[] {
				(float) ((worldX(point) - worldX(target)) * scale + view.getWidth() / 2f),
				(float) ((worldY(point) - worldY(target)) * scale + view.getHeight() / 2f) };
	}

	/** Web Mercator x in 0..1 (west to east). */
	private static double worldX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	/** Web Mercator y in 0..1 (north to south). */
	private static double worldY(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
