/*
 * Drives MapNavigationActivity, opened from the home screen's map list on the company row. It
 * covers the destination marker, the travel-mode tabs, route searches before and after simulated
 * location fixes, and the buttons that show the current or the company position. Markers are
 * counted as the map view's children whose tag is a Marker, so the route line is not counted. Each
 * test begins with the static startLatLng cleared, so no fix carries over from an earlier test.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps.model.Marker;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;
import com.veldania.mobile_ticket.fragment.MapLocationFragmentTest;
import com.veldania.mobile_ticket.fragment.NewsCenterFragmentTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MapNavigationActivityTest extends PortalTestBase {
	/**
	 * Set anew by startAtCompany before each test.
	 */
	private MapNavigationActivity a;

	@Before
	public void startAtCompany() throws Exception {
		// a fresh process has had no location fix yet
		ReflectionHelpers.setStaticField(MapNavigationActivity.class, "startLatLng", null);
		// the map list's first row: the company
		IndexActivity home = MapLocationFragmentTest.openList(R.id.btn_location);
		// Row 0 is the company, so the destination is 1 Test Road at 39.9, 116.4.
		a = start(MapNavigationActivity.class, NewsCenterFragmentTest.tapRow(home, (ListView) home.findViewById(R.id.lv_call_list), 0));
	}

	@Test
	public void navigationShowsDestinationFollowsFixesAndDrawsRoutes() throws Exception {
		// Before any search, the destination is the only marker.
		assertOnlyMarker("1 Test Road", 39.9, 116.4);
		// Choosing a tab gives it its on drawable and turns the previously chosen tab off.
		click(R.id.btn_tab_driving);
		assertTab(R.id.btn_tab_driving, R.drawable.mode_driving_on);
		assertTab(R.id.btn_tab_transit, R.drawable.mode_transit_off);
		click(R.id.btn_tab_walk);
		assertTab(R.id.btn_tab_walk, R.drawable.mode_walk_on);
		assertTab(R.id.btn_tab_driving, R.drawable.mode_driving_off);

		// no fix yet: the route service fails
		click(R.id.ibtn_roadsearch);
		// Without a fix there is no start point, so the search ends in a toast and adds no marker.
		waitFor(() -> "请选择其他方式".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, markers().size());
		fix(39.8, 116.3);
		click(R.id.ibtn_roadsearch);
		// Three markers: the destination plus the route's start and end.
		waitFor(() -> markers().size() == 3);
		// a new route replaces the earlier one: start, end and line
		fix(39.7, 116.2);
		click(R.id.ibtn_roadsearch);
		// The second-to-last marker is the route start, and once it reads 39.7 the second route
		// has been drawn.
		waitFor(() -> markers().get(markers().size() - 2).getPosition().latitude == 39.7);
		// Still three markers and four children (destination, start, end and line), so the first
		// route's objects are gone.
		assertEquals(3, markers().size());
		assertMarker(markers().get(1), "起点", 39.7, 116.2);
		assertMarker(markers().get(2), "终点", 39.9, 116.4);
		assertEquals(4, map().getChildCount());

		// Only a marker at the last fix remains, with its snippet taken from the fix's desc extra.
		click(R.id.btn_current_location);
		assertOnlyMarker("Here", 39.7, 116.2);
		click(R.id.btn_company_location);
		assertOnlyMarker("1 Test Road", 39.9, 116.4);
	}

	@Test
	public void noRouteFromTheDestinationItselfThrowsNothing() throws Exception {
		// The fix sits on the destination itself. Exceptions from any thread reach the default
		// handler and are collected, and the test expects none and only the destination's child on
		// the map.
		List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			fix(39.9, 116.4);
			// Threads alive before the click are recorded, so only threads started by the search
			// with the default Thread- name are joined, each for at most 5 s.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			click(R.id.ibtn_roadsearch);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getName().startsWith("Thread-")) {
					t.join(5000);
				}
			}
			// Idling afterwards runs whatever the search posted back to the main thread before the
			// checks.
			shadowOf(a.getMainLooper()).idle();
		} finally {
			// Restored even when the click throws, so later tests keep the earlier handler.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// Comparing against an empty list shows any collected exceptions in the failure message.
		assertEquals(new ArrayList<Throwable>(), thrown);
		assertEquals(1, map().getChildCount());
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private void fix(double lat, double lng) {
		// the app asks for a fix at most every 5 s
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		l.setLatitude(lat);
		l.setLongitude(lng);
		Bundle extras = new Bundle();
		// desc becomes the snippet of the current-location marker.
		extras.putString("desc", "Here");
		l.setExtras(extras);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(a.getMainLooper()).idle();
	}

	private void assertTab(int id, int drawable) {
		// Compares the resource id the background drawable was created from.
		assertEquals(drawable, shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId());
	}

	private void assertOnlyMarker(String snippet, double lat, double lng) {
		assertEquals(1, markers().size());
		assertMarker(markers().get(0), snippet, lat, lng);
	}

	private static void assertMarker(Marker m, String snippet, double lat, double lng) {
		assertEquals(snippet, m.getSnippet());
		assertEquals(lat, m.getPosition().latitude, 0);
		assertEquals(lng, m.getPosition().longitude, 0);
	}

	/** The stand-in map's view, inside support-v4's wrapper of the fragment's view. */
	private ViewGroup map() {
		return (ViewGroup) ((ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.map_location).getView()).getChildAt(0);
	}

	private List<Marker> markers() {
		List<Marker> found = new ArrayList<Marker>();
		// Collects markers in child order, skipping children such as the route line whose tag is
		// not a Marker.
		for (int i = 0; i < map().getChildCount(); i++) {
			if (map().getChildAt(i).getTag() instanceof Marker) {
				found.add((Marker) map().getChildAt(i).getTag());
			}
		}
		return found;
	}
}
